/*
 * Wraps one AppSetting in the onlineOrderSettings array, the list form the settings edit endpoint
 * receives; the list is created here and holds exactly the entry passed to the constructor.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.AppSetting;

import java.util.ArrayList;

public class OnlineSettingsRequest extends BaseRequest {

	@Expose
	@SerializedName("onlineOrderSettings")
	private final ArrayList<AppSetting> onlineOrderSettings = new ArrayList<>();

	public OnlineSettingsRequest(AppSetting appSetting) {
		onlineOrderSettings.add(appSetting);
	}
}
