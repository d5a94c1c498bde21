package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the value and logs the whole text as a warning under the tag.
     */
    public static void appendAndLog(StringBuilder text, Object value, String tag) {
        Log.w(tag, text.append(value).toString());
    }

    /**
     * The non-empty parts joined by the separator: ["a", "", "b"] with ", " gives "a, b".
     */
    public static String joinWithSeparator(List<String> parts, String separator) {
        List<String> present = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                present.add(part);
            }
        }
        return TextUtils.join(separator, present);
    }
}
