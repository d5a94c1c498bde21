/*
 * Room row of the `tables` table and Gson item of a room's layout, for a table or an obstacle.
 * Each field maps to a TableColumns column and a layout JSON key. The state is kept as a
 * TableState name and read back through toTableState, and TableViewData.updateState rewrites it.
 * clone copies all twelve fields, and equals and hashCode cover the same twelve, so a copy equals
 * its source until one field changes.
 */
package com.talnorio.androidclient.model.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One table (or obstacle, type 0) of a room: a row of `tables` and an item of a room in the
 * table layout file.
 */
@Entity(tableName = "tables")
public class TableData implements Clonable, Serializable {
    /**
     * Values of type: isObstacle checks for 0, and a new TableData starts as TYPE_TABLE.
     */
    public static final int TYPE_OBSTACLE = 0;
    public static final int TYPE_TABLE = 1;

    /**
     * A null id marks a table that has no id yet, which hasId reports.
     */
    @PrimaryKey
    @ColumnInfo(name = TableColumns.ID)
    @SerializedName("id")
    @Expose
    private Long id;

    /**
     * setName turns null into "", so a name set through the setter is never null.
     */
    @NonNull
    @ColumnInfo(name = TableColumns.NAME)
    @SerializedName("name")
    @Expose
    private String name = "";

    @ColumnInfo(name = TableColumns.ROOM_NAME)
    @SerializedName("roomName")
    @Expose
    private String roomName;

    @ColumnInfo(name = TableColumns.ROTATION)
    @SerializedName("rotation")
    @Expose
    private float rotation;

    /**
     * Starts at 1.0. TableScaleFactor.modifyScale overwrites it from size (0 gives 1.0, 1 gives
     * 1.5, 2 gives 2.0), and any other size leaves it as it is.
     */
    @ColumnInfo(name = TableColumns.SCALE)
    @SerializedName("scale")
    @Expose
    private double scale = 1.0;

    /**
     * Written as "x" in the layout file and read from there, with centerY as "y".
     */
    @ColumnInfo(name = TableColumns.CENTER_X)
    @SerializedName("x")
    @Expose
    private double centerX;

    @ColumnInfo(name = TableColumns.CENTER_Y)
    @SerializedName("y")
    @Expose
    private double centerY;

    @ColumnInfo(name = TableColumns.SHAPE)
    @SerializedName("shape")
    @Expose
    private int shape;

    @ColumnInfo(name = TableColumns.NUMBER_OF_GUESTS)
    @SerializedName("numSeats")
    @Expose
    private int numberOfGuests;

    /**
     * Holds a TableState name, "AVAILABLE" for a new table. toTableState reads null or an unknown
     * name back as AVAILABLE.
     */
    @ColumnInfo(name = TableColumns.STATUS)
    @SerializedName("currentStatus")
    @Expose
    private String state = TableState.AVAILABLE.name();

    @ColumnInfo(name = TableColumns.SIZE)
    @SerializedName("size")
    @Expose
    private int size;

    @ColumnInfo(name = TableColumns.TYPE)
    @SerializedName("type")
    @Expose
    private int type = TYPE_TABLE;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    @NonNull
    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public double getScale() { return scale; }
    public void setScale(double scale) { this.scale = scale; }
    public double getCenterX() { return centerX; }
    public void setCenterX(double centerX) { this.centerX = centerX; }
    public double getCenterY() { return centerY; }
    public void setCenterY(double centerY) { this.centerY = centerY; }
    public int getShape() { return shape; }
    public void setShape(int shape) { this.shape = shape; }
    public int getNumberOfGuests() { return numberOfGuests; }
    public void setNumberOfGuests(int numberOfGuests) { this.numberOfGuests = numberOfGuests; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public boolean isObstacle() { return type == TYPE_OBSTACLE; }

    /**
     * Type is checked first, so an obstacle whose state reads AVAILABLE still returns false.
     */
    public boolean isAvailable() { return !isObstacle() && toTableState() == TableState.AVAILABLE; }

    public TableState toTableState() { return TableState.toEnum(state); }

    public boolean hasId() { return id != null; }

    @Override
    public TableData clone() {
        // Builds with new instead of super.clone. Every reference field is a Long or String, which
        // are immutable, so the copy shares nothing that can change.
        TableData copy = new TableData();
        copy.id = id;
        copy.name = name;
        copy.roomName = roomName;
        copy.rotation = rotation;
        copy.scale = scale;
        copy.centerX = centerX;
        copy.centerY = centerY;
        copy.shape = shape;
        copy.numberOfGuests = numberOfGuests;
        copy.state = state;
        copy.size = size;
        copy.type = type;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TableData)) return false;
        TableData t = (TableData) o;
        // Float.compare and Double.compare make NaN equal to NaN and tell 0.0 from -0.0.
        // Objects.equals lets id and roomName be null.
        return Float.compare(t.rotation, rotation) == 0 && Double.compare(t.scale, scale) == 0
                && Double.compare(t.centerX, centerX) == 0 && Double.compare(t.centerY, centerY) == 0
                && shape == t.shape && numberOfGuests == t.numberOfGuests && size == t.size && type == t.type
                && Objects.equals(id, t.id) && Objects.equals(name, t.name) && Objects.equals(roomName, t.roomName)
                && Objects.equals(state, t.state);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so two equal tables always get the same hash.
        return Objects.hash(id, name, roomName, rotation, scale, centerX, centerY, shape, numberOfGuests, state, size, type);
    }

    @Override
    public String toString() {
        // Shows only id, name, room and state, leaving out geometry and seats.
        return "TableData{id=" + id + ", name=" + name + ", room=" + roomName + ", state=" + state + "}";
    }
}
