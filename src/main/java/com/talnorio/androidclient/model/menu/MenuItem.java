/*
 * Holds the fields every concrete menu item shares, as read through Gson, plus local selection
 * state: the selected amount, the amount it started from, and a position in the menu adapter.
 * Changing the selected amount notifies EventBus listeners, and pasteTo copies this state onto
 * another item.
 */
package com.talnorio.androidclient.model.menu;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import unnamed.ItemFlagHolder;

public abstract class MenuItem extends RegisterItem implements Serializable, Cloneable {

    public static final String DEFAULT_COLOR = "blue";

    @Expose
    @SerializedName("id") protected Long id;
    @Expose
    @SerializedName("name") protected String name;
    @Expose
    @SerializedName("categoryId") protected Long categoryId;
    @Expose
    @SerializedName("positionNumber") protected BigDecimal positionNumber;
    @Expose
    @SerializedName("color") protected String color;


    /**
     * Not Gson-exposed; both amounts read as zero while null.
     */
    private BigDecimal selectedAmount;

    private BigDecimal selectedAmountOriginal;

    /**
     * Stays -1 until setPositionInMenuAdapter stores a position.
     */
    private int positionInMenuAdapter = -1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        // Null becomes a stored empty string, so name comparisons during sorting never meet null.
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public BigDecimal getPositionNumber() {
        if (positionNumber == null) {
            positionNumber = BigDecimal.ZERO;
        }
        return positionNumber;
    }

    public void setPositionNumber(BigDecimal positionNumber) {
        this.positionNumber = positionNumber;
    }

    public String getColor() {
        // A null or empty colour is replaced by DEFAULT_COLOR and stored.
        if(TextUtils.isEmpty(color)) {
            color = DEFAULT_COLOR;
        }

        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    public BigDecimal getSelectedAmount() {
        return selectedAmount == null ? BigDecimal.ZERO : selectedAmount;
    }


    public void setSelectedAmount(BigDecimal selectedAmount) {
        this.selectedAmount = selectedAmount;
        EventBus eventBus = EventBus.getDefault();
        // The event is built and posted only when a subscriber exists; the stored value changes
        // either way.
        if ( eventBus.hasSubscriberForEvent(ItemFlagHolder.class) ) {
            ItemFlagHolder itemFlagHolder = new ItemFlagHolder(this, false);
            eventBus.post(itemFlagHolder);
        }
    }

    /**
     * Amount added since the original was recorded: selected 5 with original 3 gives 2, and a null
     * original counts as zero.
     */
    public BigDecimal getSelectedAmountNew() {
        return getSelectedAmount().subtract(getSelectedAmountOriginal());
    }


    public BigDecimal getSelectedAmountOriginal() {
        return selectedAmountOriginal == null ? BigDecimal.ZERO : selectedAmountOriginal;
    }

    public void setSelectedAmountOriginal(BigDecimal selectedAmountOriginal) {
        this.selectedAmountOriginal = selectedAmountOriginal;
    }

    public int getPositionInMenuAdapter() {
        return positionInMenuAdapter;
    }

    public void setPositionInMenuAdapter(int positionInMenuAdapter) {
        this.positionInMenuAdapter = positionInMenuAdapter;
    }

    /**
     * Copies through the getters, so dst receives normalised values (empty name, default colour,
     * zero amounts) rather than nulls, and setting the amount on dst may post an event for dst.
     */
    public void pasteTo(MenuItem dst) {
        dst.setId(getId());
        dst.setName(getName());
        dst.setCategoryId(getCategoryId());
        dst.setPositionNumber(getPositionNumber());
        dst.setColor(getColor());
        dst.setSelectedAmount(getSelectedAmount());
        dst.setSelectedAmountOriginal(getSelectedAmountOriginal());
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) return true;

        if (!(o instanceof MenuItem)) return false;

        MenuItem menuItem = (MenuItem) o;

        // Compares raw fields only; position, amounts and adapter position do not affect equality.
        return Objects.equals(id, menuItem.id) &&
                Objects.equals(name, menuItem.name) &&
                Objects.equals(categoryId, menuItem.categoryId) &&
                Objects.equals(color, menuItem.color);
    }
}
