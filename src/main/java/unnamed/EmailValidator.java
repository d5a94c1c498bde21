package unnamed;

import android.util.Patterns;

/**
 * Checks on text the user enters.
 */
public class EmailValidator {

    /** True for an IPv4 address such as 192.168.0.20. */
    public static boolean isValidIp(String ip) {
        return ip != null && Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /** True for an address such as name@example.com. */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Escaped text made plain again: the backslash before a quote or a backslash is dropped. */
    public static String unescape(String text) {
        return text.replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** A quantity with at most maxDecimals decimals and no trailing zeros: (1.50, 2) gives "1.5". */
    public static String formatQuantity(java.math.BigDecimal quantity, int maxDecimals) {
        return NumberFormatter.format(quantity, maxDecimals);
    }

    /** The text of a Base64-encoded UTF-8 string. */
    public static String decode(String encoded) {
        return new String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** True for no text: null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The digits of the text, in order: "(555) 010-0101" gives "5550100101". */
    public static String extractDigits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /** The object's keys with their values as text: {"a":1} gives a=1. */
    public static java.util.HashMap<String, String> toMap(org.json.JSONObject json) throws org.json.JSONException {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /** A stored amount as plain number text: a comma decimal mark becomes a point, "" becomes "0". */
    public static String normalizeAmount(String amount) {
        String normalized = amount == null ? "" : amount.trim().replace(',', '.');
        return normalized.isEmpty() ? "0" : normalized;
    }

    /** One line for the log about a server status: code, status and message. */
    public static String formatError(int code, String status, String message) {
        return code + " " + status + ": " + message;
    }

    /** A percent value as text: 15 gives "15%". */
    public static String formatPercent(java.math.BigDecimal percent) {
        return NumberFormatter.formatPercent(percent);
    }

    /** A percent value with exactly scale decimals: (12.3456, 2) gives "12.35%". */
    public static String formatPercentage(java.math.BigDecimal percent, int scale) {
        return NumberFormatter.formatPercentWithScale(percent, scale);
    }

    /** A random code of that many capital letters and digits, such as "K7Q2". */
    public static String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        return code.toString();
    }

    /** The items' texts with the separator between them: ([1, 2], ",") gives "1,2". */
    public static String join(Iterable<?> items, String separator) {
        return NumberFormatter.join(items, separator);
    }

    /** True for text made of digits only, at least one. */
    public static boolean isDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** An amount with at most maxDecimals decimals and no trailing zeros: (2.50, 2) gives "2.5". */
    public static String formatAmount(java.math.BigDecimal amount, int maxDecimals) {
        return NumberFormatter.format(amount, maxDecimals);
    }

    /** The text padded at its end with pad up to length characters: ("1", 3, '0') gives "100". */
    public static String padWith(String text, int length, char pad) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < length) padded.append(pad);
        return padded.toString();
    }

    /** A stable identifier for the text: the hex of its SHA-256 digest. */
    public static String generateIdentifier(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
