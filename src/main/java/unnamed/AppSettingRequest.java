/*
 * Request body for editing app settings: a setting type plus a list sent under generalSettings.
 * The constructor always builds that list with exactly the one setting passed in, and
 * AppSettingApi relies on this when it reads entry 0.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.AppSetting;

import java.util.ArrayList;

public class AppSettingRequest extends BaseRequest {

    @Expose()
    @SerializedName("settingType")
    private String settingType;

    @Expose()
    @SerializedName("generalSettings")
    private ArrayList<AppSetting> settings;

    public AppSettingRequest(String settingType, AppSetting setting){
        this.settingType = settingType;
        settings = new ArrayList<>();
        settings.add(setting);
    }

    public ArrayList<AppSetting> getSettings() {
        return settings;
    }
}
