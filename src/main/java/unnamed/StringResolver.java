package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

/**
 * Maps modifier type codes to localized labels from the app's string resources.
 */
public class StringResolver {

    /**
     * 变种/加料/排除 类型
     */
    public static String getModifierTypeLabel(final String type) {
        // A null type throws NullPointerException from the string switch.
        switch (type) {
            case "ADDON":
                return talnorio.getInstance().getString(R.string.AddOn);
            case "EXCLUSION":
                return talnorio.getInstance().getString(R.string.Exclusion);
            case "VARIATION":
                return talnorio.getInstance().getString(R.string.Variation);
            default:
                // Any code other than the three known ones fails, with the code as the message.
                throw new AppException(type);
        }
    }
}
