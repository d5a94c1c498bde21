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

    /** The digits of the text, in order: "(555) 010-0101" gives "5550100101". */
    public static String extractDigits(String text) {
        return text.replaceAll("[^0-9]", "");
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
}
