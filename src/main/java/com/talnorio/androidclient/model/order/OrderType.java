/*
 * Models an order type (id, name, color, tax type and flags) that Gson maps to and from JSON, with
 * helpers that recognize the five built-in type keys and turn them into localized labels. The
 * requirement flags live in the settings string: an OrderTypeMeta parsed from that string is built
 * on first access, and each flag setter rewrites the whole string from that object. clone and
 * pasteTo copy the fields through the setters and leave the copy to rebuild its own OrderTypeMeta.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;

public class OrderType implements Serializable, Cloneable {
    public static final String ORDER_TYPE_TO_STAY = "tostay";
    public static final String ORDER_TYPE_TO_GO = "togo";
    public static final String ORDER_TYPE_DELIVERY = "todeliver";
    public static final String ORDER_TYPE_INVOICE = "invoice";
    public static final String ORDER_TYPE_CURBSIDE = "curbside";

    public enum OrderTypeIds {
        DineIn,
        ToGo,
        Delivery,
        Invoice,
        Curbside;

    }
    /**
     * Only the five constants match, compared case-sensitively; a null name throws.
     */
    public static boolean isDefaultType(String name) {
        return (name.equals(ORDER_TYPE_TO_STAY) ||
                name.equals(ORDER_TYPE_TO_GO) ||
                name.equals(ORDER_TYPE_DELIVERY) ||
                name.equals(ORDER_TYPE_INVOICE) ||
                name.equals(ORDER_TYPE_CURBSIDE));
    }

    public static String displayName(String name) {
        // Built-in keys map to string resources, and the to-stay and to-go labels depend on
        // whether the merchant is a restaurant; any other name is returned unchanged.
        switch (name) {
            case ORDER_TYPE_TO_STAY:
                if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
                    return talnorio.getInstance().getString(R.string.DineIn);
                }
                return talnorio.getInstance().getString(R.string.InStore);
            case ORDER_TYPE_TO_GO:
                if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
                    return talnorio.getInstance().getString(R.string.ToGo);
                }
                return talnorio.getInstance().getString(R.string.PickUp);
            case ORDER_TYPE_DELIVERY:
                return talnorio.getInstance().getString(R.string.Delivery);
            case ORDER_TYPE_INVOICE:
                return talnorio.getInstance().getString(R.string.Invoice);
            case ORDER_TYPE_CURBSIDE:
                return talnorio.getInstance().getString(R.string.Curbside);
            default:
                return name;
        }
    }

    @SerializedName(value = "id")
    @Expose
    private Long id = 0L;
    @SerializedName(value = "name")
    @Expose
    private String name = "";
    @SerializedName(value = "color")
    @Expose
    private String color = "Blue";
    @SerializedName(value = "taxType")
    @Expose
    private Long taxType = 0L;
    @SerializedName(value = "isDeleted")
    @Expose
    private boolean isDeleted;
    @SerializedName(value = "isDefault")
    @Expose
    private boolean isDefault;
    /**
     * Holds the requirement flags in the format produced by OrderTypeMeta.buildMetaString; an
     * empty string means no requirement.
     */
    @SerializedName(value = "settings")
    @Expose
    private String settingsMeta = "";
    /**
     * Has no Gson annotations; it is built from settingsMeta on first use and cached until pasteTo
     * resets it to null.
     */
    private OrderTypeMeta meta;


    public OrderType() {

    }


    public String getDisplayName() {
        return OrderType.displayName(name);
    }

    public String getName() {
        // A null name, for example one left by JSON that carried null, is replaced by an empty
        // string, which is also stored.
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * The first call to any flag accessor parses settingsMeta, and later calls reuse the result.
     */
    public boolean isRequireCustomer() {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        return meta.isRequireCustomer();
    }

    /**
     * This builds meta from the settings string if it has not been built yet. It rewrites the
     * whole settings string so settingsMeta stays in step with meta.
     */
    public void setRequireCustomer(boolean value) {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        meta.setRequireCustomer(value);
        settingsMeta = meta.buildMetaString();
    }

    public boolean isRequireTableName() {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        return meta.isRequireTableName();
    }

    public void setRequireTableName(boolean value) {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        meta.setRequireTableName(value);
        settingsMeta = meta.buildMetaString();
    }

    public boolean isRequireGuestCount() {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        return meta.isRequireGuestCount();
    }

    public void setRequireGuestCount(boolean value) {
        if (meta == null) {
            meta = new OrderTypeMeta(settingsMeta);
        }
        meta.setRequireGuestCount(value);
        settingsMeta = meta.buildMetaString();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        // An empty value takes the first entry of the ColorNames resource array, and the first
        // letter is then upper-cased, so green becomes Green.
        if (value.length() == 0) {
            value = talnorio.getInstance().getResources().getStringArray(R.array.ColorNames)[0];
        }
        String newColor = value.substring(0, 1).toUpperCase() + value.substring(1);
        this.color = newColor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Long getTaxType() {
        return taxType;
    }

    public void setTaxType(Long value) {
        this.taxType = value;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean value) {
        this.isDeleted = value;
    }

    public boolean isDefault() {
        // The result comes from the name alone; the isDefault field that setIsDefault and Gson
        // fill is not read here.
        return OrderType.isDefaultType(name);
    }

    public void setIsDefault(boolean value) {
        this.isDefault = value;
    }


    @Override
    public OrderType clone() {
        OrderType clone;
        try {
            // super.clone makes a field-by-field copy that still shares meta with this object;
            // pasteTo then overwrites the fields and clears meta. The catch branch returns an
            // OrderType with default values.
            clone = (OrderType) super.clone();
            pasteTo(clone);
        } catch (CloneNotSupportedException e) {
            clone = new OrderType();
        }
        return clone;
    }

    /**
     * The copy goes through the setters, so color is re-capitalised and an empty color gets the
     * resource default. settingsMeta is copied raw, and the target's meta is rebuilt from it when next read.
     */
    public void pasteTo(OrderType clone) {
        clone.setId(this.getId());
        clone.setName(this.getName());
        clone.setColor(this.getColor());
        clone.setTaxType(this.getTaxType());
        clone.setIsDeleted(this.isDeleted());
        // Stores the value derived from the name in the clone's isDefault field.
        clone.setIsDefault(this.isDefault());
        clone.settingsMeta = this.settingsMeta;
        clone.meta = null;
    }
}
