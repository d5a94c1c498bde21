/*
 * Holds an order entry's extra attributes in a string-keyed map and converts the map to and from a
 * compact JSON string that starts with JSON_START. The constructor parses that string, turning the
 * keys listed by decimalKeys into BigDecimal and storing other values as parsed. toMetaData writes
 * the map back, rounding tax-inclusive amounts to four places and dropping them unless the menu
 * registry reports an inclusive-tax order. Typed getters and setters read and write single keys in
 * the shared map, parsing each stored value's string form so values read from JSON and values set
 * in code are handled alike.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.Logger;

public class OrderMeta implements Serializable {
    /**
     * These short keys are the JSON property names both in the parsed string and in the string
     * toMetaData writes, so renaming one stops existing strings from being read under that key.
     */
    private static final String KEY_LOYALTY_POINTS = "lp";
    private static final String KEY_PRICE_INCLUSIVE = "pi";
    private static final String KEY_DISCOUNT_AMOUNT_INCLUSIVE = "di";
    private static final String KEY_SUBTOTAL = "st";
    private static final String KEY_TOTAL = "t";
    private static final String KEY_CUSTOM_DISCOUNT = "cd";

    private static final String KEY_AMOUNT_PRINTED = "ap";
    private static final String KEY_COURSE_NO = "cn";
    private static final String KEY_FIRE_STATUS = "fs";
    private static final String KEY_FIRE_SINCE_CREATED = "ft";
    private static final String KEY_DEFAULT_QUANTITY = "dq";
    private static final String KEY_NO_DEFAULT_TAX = "ndt";
    private static final String KEY_BOGO_PURCHASE_QUANTITY = "bgp";
    private static final String KEY_BOGO_REDEMPTION_QUANTITY = "bgr";
    private static final String KEY_BOGO_ID = "bgid";

    private static final String KEY_USER_SET_HOLD_FIRE_STATUS = "uhfs";

    private static ArrayList<String> s_decimalKeys = null;
    /**
     * Builds the list on the first call and reuses it afterwards; the constructor parses keys in
     * this list as BigDecimal instead of storing the raw JSON value.
     */
    private static ArrayList<String> decimalKeys() {
        if (s_decimalKeys == null) {
            s_decimalKeys = new ArrayList<>();
            s_decimalKeys.add(KEY_PRICE_INCLUSIVE);
            s_decimalKeys.add(KEY_DISCOUNT_AMOUNT_INCLUSIVE);
            s_decimalKeys.add(KEY_CUSTOM_DISCOUNT);
            s_decimalKeys.add(KEY_SUBTOTAL);
            s_decimalKeys.add(KEY_TOTAL); // total
            s_decimalKeys.add(KEY_AMOUNT_PRINTED);
            s_decimalKeys.add(KEY_DEFAULT_QUANTITY);
            s_decimalKeys.add(KEY_LOYALTY_POINTS);
        }
        return s_decimalKeys;
    }

    private static ArrayList<String> s_taxInclusiveKeys = null;
    /**
     * toMetaData writes these keys only for inclusive-tax orders, at scale 4; all of them are also
     * in decimalKeys, so they load as BigDecimal.
     */
    private static ArrayList<String> taxInclusiveKeys() {
        if (s_taxInclusiveKeys == null) {
            s_taxInclusiveKeys = new ArrayList<>(Arrays.asList(
                    KEY_PRICE_INCLUSIVE,
                    KEY_DISCOUNT_AMOUNT_INCLUSIVE,
                    KEY_CUSTOM_DISCOUNT,
                    KEY_SUBTOTAL,
                    KEY_TOTAL));
        }
        return s_taxInclusiveKeys;
    }

    /**
     * Created lazily by getMeta, and the accessors in this class reach it through getMeta, so they
     * never see it as null.
     */
    private HashMap<String, Object> meta;

    public OrderMeta(String metaString) {
        // Null or empty input leaves the map unset, so every getter returns its default.
        if (metaString != null && metaString.length() > 0) {
            // Strips the one-character prefix that toMetaData puts before the JSON, so x{"cn":2}
            // becomes {"cn":2}; input without the prefix is parsed as it is.
            if (metaString.startsWith(JSON_START)) {
                metaString = metaString.substring(1);
            }
            try {
                JSONObject metaJson = new JSONObject(metaString);
                Iterator<String> it = metaJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (decimalKeys().contains(key)) {
                        // Parses the value's string form, so both 12.5 and "12.5" become
                        // BigDecimal 12.5; a value that is not a number throws and ends the loop.
                        setNumber(new BigDecimal(metaJson.get(key).toString()), key);
                    }
                    else {
                        Object jsonValue = metaJson.get(key);
                        if (jsonValue != null) {
                            getMeta().put(key, metaJson.get(key));
                        }
                    }
                }
            }
            catch (Exception ex) {
                Logger.debugThrowable(ex);
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers show up in every getter and in
     * toMetaData.
     */
    public HashMap<String, Object> getMeta() {
        if (meta == null) {
            meta = new HashMap<>();
        }
        return meta;
    }

    private static final String JSON_START = "x";
    /**
     * Returns null instead of an empty object when nothing is left to write, for example when the
     * map holds only tax-inclusive keys on an order that is not inclusive-tax.
     */
    public String toMetaData() {

        HashMap adjustedMeta = new HashMap();
        Iterator<String> metaKeyIterator = getMeta().keySet().iterator();
        while (metaKeyIterator.hasNext()) {
            String key = metaKeyIterator.next();
            Object value = getMeta().get(key);
            // Null values, such as one stored by setFireTimeSinceCreated(null), are not written.
            if (value != null) {
                if (taxInclusiveKeys().contains(key)) {
                    // On an inclusive-tax order 1.23456 is written as 1.2346 (HALF_UP to four
                    // places); on any other order the key is left out, so it is absent once the
                    // string is parsed again.
                    if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder() && value instanceof BigDecimal) {
                        adjustedMeta.put(key, ((BigDecimal)value).setScale(4, RoundingMode.HALF_UP));
                    }
                }
                else {
                    adjustedMeta.put(key, value);
                }
            }
        }

        if (adjustedMeta.keySet().size() > 0) {
            // With HTML escaping disabled, characters such as < and = in string values are written
            // as they are.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String metaJson = gson.toJson(adjustedMeta);
            return JSON_START + metaJson;
        }
        return null;
    }

    //region Setter / Getter

    public void setNumber(BigDecimal value, String key) {
        // Null values and empty keys are ignored, so this method cannot clear a key; the bogo
        // quantity setters call remove themselves when given null.
        if (value != null && key.length() > 0) {
            getMeta().put(key, value);
        }
    }

    public int getCourseNo() {
        // Parses the stored value's string form, so both an Integer set here and a number read
        // back from JSON work; an absent key reads as 0.
        return getMeta().containsKey(KEY_COURSE_NO) ? Integer.parseInt(getMeta().get(KEY_COURSE_NO).toString()) : 0;
    }

    public void setCourseNo(int value) {
        getMeta().put(KEY_COURSE_NO, value);
    }

    /**
     * A textual true is also accepted; any other stored value reads as false.
     */
    public boolean noDefaultTax() {
        if (!getMeta().containsKey(KEY_NO_DEFAULT_TAX)) {
            return false;
        }
        // the setter stores 1 for "no default tax"
        String value = getMeta().get(KEY_NO_DEFAULT_TAX).toString();
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public void setNoDefaultTax(boolean value) {
        // Clearing removes the key instead of storing 0, so toMetaData does not write a false
        // flag.
        if (value) {
            getMeta().put(KEY_NO_DEFAULT_TAX, 1);
        } else {
            getMeta().remove(KEY_NO_DEFAULT_TAX);
        }
    }

    /**
     * An absent key reads as zero; the loyalty point, default quantity and bogo quantity getters
     * below behave the same way.
     */
    public BigDecimal getAmountPrinted() {
        return getMeta().containsKey(KEY_AMOUNT_PRINTED) ? new BigDecimal(getMeta().get(KEY_AMOUNT_PRINTED).toString()) : BigDecimal.ZERO;
    }

    public void setAmountPrinted(BigDecimal value) {
        setNumber(value, KEY_AMOUNT_PRINTED);
    }

    public BigDecimal getLoyaltyPoints() {
        return getMeta().containsKey(KEY_LOYALTY_POINTS) ? new BigDecimal(getMeta().get(KEY_LOYALTY_POINTS).toString()) : BigDecimal.ZERO;
    }

    public void setLoyaltyPoints(BigDecimal value) {
        setNumber(value, KEY_LOYALTY_POINTS);
    }

    public BigDecimal getDefaultQuantity() {
        return getMeta().containsKey(KEY_DEFAULT_QUANTITY) ? new BigDecimal(getMeta().get(KEY_DEFAULT_QUANTITY).toString()) : BigDecimal.ZERO;
    }

    public void setDefaultQuantity(BigDecimal value) {
        setNumber(value, KEY_DEFAULT_QUANTITY);
    }

    public Long getBogoId() {
        // Returns null rather than 0 when no id is stored, so callers can tell an unset id apart.
        return getMeta().containsKey(KEY_BOGO_ID) ? Long.valueOf(getMeta().get(KEY_BOGO_ID).toString()) : null;
    }

    public void setBogoId(Long value) {
        if (value != null) {
            getMeta().put(KEY_BOGO_ID, value);
        }
        else {
            getMeta().remove(KEY_BOGO_ID);
        }
    }

    public BigDecimal getBogoRedemptionQuantity() {
        return getMeta().containsKey(KEY_BOGO_REDEMPTION_QUANTITY) ? new BigDecimal(getMeta().get(KEY_BOGO_REDEMPTION_QUANTITY).toString()) : BigDecimal.ZERO;
    }

    public void setBogoRedemptionQuantity(BigDecimal value) {
        if (value != null) {
            setNumber(value, KEY_BOGO_REDEMPTION_QUANTITY);
        }
        else {
            getMeta().remove(KEY_BOGO_REDEMPTION_QUANTITY);
        }
    }

    public BigDecimal getBogoPurchaseQuantity() {
        return getMeta().containsKey(KEY_BOGO_PURCHASE_QUANTITY) ? new BigDecimal(getMeta().get(KEY_BOGO_PURCHASE_QUANTITY).toString()) : BigDecimal.ZERO;
    }

    public void setBogoPurchaseQuantity(BigDecimal value) {
        if (value != null) {
            setNumber(value, KEY_BOGO_PURCHASE_QUANTITY);
        }
        else {
            getMeta().remove(KEY_BOGO_PURCHASE_QUANTITY);
        }
    }
    //endregion

    //region Tax Inclusive
    private BigDecimal getTaxInclusiveValueForKey(String key) {
        // Returns null both when the key is absent and when the order is not inclusive-tax, even
        // if a value is stored.
        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder() && getMeta().containsKey(key)) {
            return new BigDecimal(getMeta().get(key).toString());
        }
        return null;
    }

    private void setTaxInclusiveNumber(BigDecimal value, String key) {
        // On an order that is not inclusive-tax the value is ignored and any value already stored
        // stays unchanged.
        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
            setNumber(value, key);
        }
    }

    public BigDecimal getPriceInclusive() {
        return getTaxInclusiveValueForKey(KEY_PRICE_INCLUSIVE);
    }

    public void setPriceInclusive(BigDecimal value) {
        setTaxInclusiveNumber(value, KEY_PRICE_INCLUSIVE);
    }

    public BigDecimal getDiscountAmountInclusive() {
        return getTaxInclusiveValueForKey(KEY_DISCOUNT_AMOUNT_INCLUSIVE);
    }

    public void setDiscountAmountInclusive(BigDecimal value) {
        setTaxInclusiveNumber(value, KEY_DISCOUNT_AMOUNT_INCLUSIVE);
    }

    public BigDecimal getCustomDiscount() {
        return getTaxInclusiveValueForKey(KEY_CUSTOM_DISCOUNT);
    }

    public void setCustomDiscount(BigDecimal value) {
        setTaxInclusiveNumber(value, KEY_CUSTOM_DISCOUNT);
    }

    public BigDecimal getSubtotal() {
        return getTaxInclusiveValueForKey(KEY_SUBTOTAL);
    }

    public void setSubtotal(BigDecimal value) {
        setTaxInclusiveNumber(value, KEY_SUBTOTAL);
    }

    public BigDecimal getTotal() {
        return getTaxInclusiveValueForKey(KEY_TOTAL);
    }

    public void setTotal(BigDecimal value) {
        setTaxInclusiveNumber(value, KEY_TOTAL);
    }
    //endregion

    //region Fire

    public OrderItem.HoldFireStatus getHoldFireStatus() {
        // The stored number is the enum ordinal written by the setter, so reordering the enum's
        // constants changes what existing data means; an absent key reads as ordinal 0, and a
        // number outside the enum's range makes the array lookup throw.
        return OrderItem.HoldFireStatus.values()[getMeta().containsKey(KEY_FIRE_STATUS) ? Integer.valueOf(getMeta().get(KEY_FIRE_STATUS).toString()) : 0];
    }

    public void setHoldFireStatus(OrderItem.HoldFireStatus value) {
        getMeta().put(KEY_FIRE_STATUS, value.ordinal());
    }

    public OrderItem.UserSetHoldFireStatus getUserSetHoldFireStatus() {
        return OrderItem.UserSetHoldFireStatus.values()[getMeta().containsKey(KEY_USER_SET_HOLD_FIRE_STATUS) ? Integer.valueOf(getMeta().get(KEY_USER_SET_HOLD_FIRE_STATUS).toString()) : 0];
    }

    public void setUserSetHoldFireStatus(OrderItem.UserSetHoldFireStatus value) {
        getMeta().put(KEY_USER_SET_HOLD_FIRE_STATUS, value.ordinal());
    }

    public Integer getFireTimeSinceCreated() {
        // Unlike the other getters this one tests for a null value, so both an absent key and a
        // stored null read as 0.
        return getMeta().get(KEY_FIRE_SINCE_CREATED) != null ? Integer.valueOf(getMeta().get(KEY_FIRE_SINCE_CREATED).toString()) : 0;
    }

    public void setFireTimeSinceCreated(Integer value) {
        getMeta().put(KEY_FIRE_SINCE_CREATED, value);
    }

    //endregion

    public void pasteTo(OrderMeta newMeta) {
        // Gives the target a new HashMap with the same entries, so later puts and removes on one
        // object do not affect the other; the values themselves are shared.
        newMeta.setMeta(new HashMap<>(getMeta()));
    }

    private void setMeta(HashMap meta) {
        this.meta = meta;
    }
}
