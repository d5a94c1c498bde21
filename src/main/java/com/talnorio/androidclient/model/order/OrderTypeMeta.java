/*
 * Holds three yes/no requirements of an order type and converts them to and from a short string of
 * single-key JSON objects. The constructor uses no JSON parser: it strips brackets, braces and
 * quotes, splits the rest on commas and matches each piece by substring.
 */
package com.talnorio.androidclient.model.order;

import java.io.Serializable;

public class OrderTypeMeta implements Serializable {
    private static final String KEY_REQUIRE_CUSTOMER = "rc";
    private static final String KEY_REQUIRE_GUEST = "gc";
    private static final String KEY_REQUIRE_TABLE = "rt";
    private boolean requireCustomer;
    private boolean requireTableName;
    private boolean requireGuestCount;

    public boolean isRequireCustomer() {
        return requireCustomer;
    }

    public void setRequireCustomer(boolean requireCustomer) {
        this.requireCustomer = requireCustomer;
    }

    public boolean isRequireTableName() {
        return requireTableName;
    }

    public void setRequireTableName(boolean requireTableName) {
        this.requireTableName = requireTableName;
    }

    public boolean isRequireGuestCount() {
        return requireGuestCount;
    }

    public void setRequireGuestCount(boolean requireGuestCount) {
        this.requireGuestCount = requireGuestCount;
    }

    /**
     * Builds one object such as {"rc":"1"} followed by the separator, which is a comma between
     * entries and the closing bracket after the last entry.
     */
    private String variableString(String key, String value, String separator) {
        return "{\"" + key + "\":\"" + value + "\"}" + separator;
    }

    public String buildMetaString() {
        StringBuilder builder = new StringBuilder();
        builder.append("["); // ex: [{"rc":"0"},{"rt":"0"},{"gc":"0"}]
        // The entries are always written in the order rc, rt, gc; the constructor does not depend
        // on that order because it finds each key by substring.
        builder.append(variableString(KEY_REQUIRE_CUSTOMER, requireCustomer ? "1" : "0",","));
        builder.append(variableString(KEY_REQUIRE_TABLE, requireTableName ? "1" : "0", ","));
        builder.append(variableString(KEY_REQUIRE_GUEST, requireGuestCount ? "1" : "0", "]"));
        return builder.toString();
    }

    public OrderTypeMeta(String metaString) {
        // Null or empty input means no requirement is set.
        if (metaString == null || metaString.isEmpty()) {
            this.requireCustomer = false;
            this.requireTableName = false;
            this.requireGuestCount = false;
        } else {
            metaString = metaString.replace("[", "");
            metaString = metaString.replace("]", "");
            metaString = metaString.replace("{", "");
            metaString = metaString.replace("}", "");
            metaString = metaString.replace("\"", "");
            // For [{"rc":"1"},{"rt":"0"},{"gc":"0"}] the pieces are rc:1, rt:0 and gc:0, which
            // gives requireCustomer true and the other two flags false.
            String[] metaPairs = metaString.split(",");
            for (String pair : metaPairs) {
                // A key that is absent from the string leaves its flag false; a piece sets a flag
                // to true when it contains both the key and the character 1 anywhere in it.
                if (pair.contains(KEY_REQUIRE_CUSTOMER)) {
                    this.requireCustomer = pair.contains("1");
                }
                if (pair.contains(KEY_REQUIRE_TABLE)) {
                    this.requireTableName = pair.contains("1");
                }
                if (pair.contains(KEY_REQUIRE_GUEST)) {
                    this.requireGuestCount = pair.contains("1");
                }
            }
        }
    }
}
