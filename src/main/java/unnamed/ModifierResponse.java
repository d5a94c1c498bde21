/*
 * Response to adding or editing a modifier, carrying the saved modifier as returned under the key
 * "modifier".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Modifier;

public class ModifierResponse extends BaseResponse {

    @Expose
    @SerializedName("modifier")
    private Modifier modifier;

    public Modifier getModifier() {
        return modifier;
    }
}
