/*
 * Request body that wraps one modifier under the key "modifier" for the add and edit modifier
 * calls.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Modifier;

public class ModifierRequest extends BaseRequest {

    @Expose
    @SerializedName("modifier")
    private final Modifier modifier;

    public ModifierRequest(Modifier modifier) {
        this.modifier = modifier;
    }
}
