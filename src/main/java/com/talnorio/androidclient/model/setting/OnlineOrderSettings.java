/*
 * Holds the merchant's online ordering switch and a list of named AppSetting key/value pairs, and
 * turns those string values into typed answers: a notify-when-ready flag, a delay in minutes and
 * its index in a fixed interval list, and an auto-approve flag. The switch methods send a change
 * to the server through OrderApi and, only after a successful OK reply, update the merchant store
 * info held by the app component and save it. New-orders alert choices are localized labels in a
 * fixed order, and the chosen index is saved as a device-specific setting.
 */
package com.talnorio.androidclient.model.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.collections4.IterableUtils;

import unnamed.AppSettingApi;
import unnamed.DialogParams;
import unnamed.EmailValidator;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.OrderApi;
import unnamed.OnlineSettingsResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineOrderSettings {
    public static final String ONLINE_ORDER_SEND_NOTIFICATION_WHEN_ORDER_READY = "send_notif_when_order_ready";
    public static final String ONLINE_ORDER_SETTING_LAST_DELAY_TIME = "last_delay_time";
    public static final String ONLINE_ORDER_SETTING_AUTO_APPROVE_ORDERS = "auto_approve_orders";

    @Expose
    @SerializedName("onlineOrderEnabled")
    private boolean onlineOrderEnabled;

    @Expose
    @SerializedName("settings")
    private ArrayList<AppSetting> settings;

    public boolean isOnlineOrderEnabled() {
        return onlineOrderEnabled;
    }

    public void setOnlineOrderEnabled(boolean onlineOrderEnabled) {
        this.onlineOrderEnabled = onlineOrderEnabled;
    }

    /**
     * Creates and keeps an empty list when none was set or deserialized, so the lookups below
     * never iterate over null.
     */
    public ArrayList<AppSetting> getSettings() {
        if (settings == null) {
            settings = new ArrayList<>();
        }
        return settings;
    }

    public void setSettings(ArrayList<AppSetting> settings) {
        this.settings = settings;
    }

    /**
     * Returns the first setting whose name equals paramName, or null when none matches.
     */
    public AppSetting getSettingByName(String paramName) {
        return IterableUtils.find(getSettings(), setting -> setting.getParamName().equals(paramName));
    }

    /**
     * Accepts a boolean word or a number. With no digits the value goes through
     * Boolean.parseBoolean; when digits make up the whole value it is parsed as an int, where
     * nonzero means true. So "true" and "1" give true, "0" and "false" give false, and a missing
     * setting or a value passing neither test gives false.
     */
    public boolean getSettingOfSendNotificationWhenReady() {
        AppSetting setting = getSettingByName(ONLINE_ORDER_SEND_NOTIFICATION_WHEN_ORDER_READY);
        if (setting == null) {
            return false;
        }
        String value = setting.getParamValue();
        boolean generalValue = false;
        if (EmailValidator.extractDigits(value).length() == 0) { // true or false
            generalValue = Boolean.parseBoolean(value);
        }
        // An all-digit value too large for an int throws here; it is only logged and the result
        // stays false.
        try {
            if (EmailValidator.extractDigits(value).length() == value.length()) { // the value consists only of digits
                generalValue = (Integer.parseInt(value) != 0);
            }
        } catch (NumberFormatException e) {
            Logger.debugThrowable(e);
        }
        return generalValue;
    }

    /**
     * Expects "hours:minutes". For example, "1:30" gives 1 * 60 + 30 = 90, while a missing setting
     * or a value without a colon gives 0.
     */
    public int getDelayInMinutes() { // convert "hours:minutes" to minutes
        AppSetting delay = getSettingByName(ONLINE_ORDER_SETTING_LAST_DELAY_TIME);
        if (delay != null) {
            String[] result = delay.getParamValue().split(":");
            if (result.length > 1) {
                return Integer.parseInt(result[0]) * 60 + Integer.parseInt(result[1]);
            }
        }

        return 0;
    }

    /**
     * Builds a new list on each call, so callers may modify it; its order defines the indexes used
     * by getIndexOfCurrentDelay.
     */
    public ArrayList<Integer> getDelayIntervals() {
        return new ArrayList<>(Arrays.asList(0, 15, 30, 45, 60, 90, 120));
    }

    /**
     * Gives the position of the stored delay in getDelayIntervals, e.g. 90 minutes gives 5, and a
     * delay not in the list gives -1.
     */
    public int getIndexOfCurrentDelay() {
        int delayInMinutes = getDelayInMinutes();
        return IterableUtils.indexOf(getDelayIntervals(), integer -> integer == delayInMinutes);
    }

    /**
     * Matches by label text, so it pairs with getNewOrdersAlertDisplay and getNewOrdersAlertList;
     * an unknown label gives -1.
     */
    public int getIndexOfNewOrdersAlert(String alert) {
        return IterableUtils.indexOf(getNewOrdersAlertList(), s -> s.equals(alert));
    }

    /**
     * Maps the merchant data's alert choice to its label; any value other than None or
     * Notification shows as alert and sound.
     */
    public String getNewOrdersAlertDisplay() {
        String display;
        switch (talnorio.getInstance().getAppComponent().getMerchantData().getNewOrdersAlert()) {
            case None:
                display = talnorio.getInstance().getString(R.string.None);
                break;
            case Notification:
                display = talnorio.getInstance().getString(R.string.Notification);
                break;
            default:
                display = talnorio.getInstance().getString(R.string.AlertAndSound);
                break;
        }
        return display;
    }

    /**
     * The order None, Notification, alert and sound is the index order that
     * saveOnlineOrdersSettingNewOrdersAlert stores.
     */
    public ArrayList<String> getNewOrdersAlertList() {
        return new ArrayList<>(Arrays.asList(
                talnorio.getInstance().getString(R.string.None),
                talnorio.getInstance().getString(R.string.Notification),
                talnorio.getInstance().getString(R.string.AlertAndSound)
        ));
    }

    /**
     * True only when the setting exists and its value parses to an int above zero, matching the
     * "1" or "0" written by switchAutoApproveOrders.
     */
    public boolean autoApproveOrders() {
        AppSetting appSetting = getSettingByName(ONLINE_ORDER_SETTING_AUTO_APPROVE_ORDERS);
        return (appSetting != null) && (Integer.parseInt(appSetting.getParamValue()) > 0);
    }

    /**
     * A new callback is built on every call, but the request goes out only when enable differs
     * from this object's current flag, so asking for the current state sends nothing.
     */
    public void switchOnlineOrdering(boolean enable) {
        enableOnlineOrderCallback = new Callback<OnlineSettingsResponse>() {
            private final boolean enableOnlineOrder = enable;
            @Override
            public void onResponse(Call<OnlineSettingsResponse> call, Response<OnlineSettingsResponse> response) {
                if (response.isSuccessful()) {
                    OnlineSettingsResponse generalResponse = response.body();
                    if (generalResponse.isResponseOK()) {
                        // Writes to the online settings reached through the app component's
                        // merchant store info, then saves that store info.
                        talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().setOnlineOrderEnabled(enableOnlineOrder);   // Update model
                        talnorio.getInstance().getAppComponent().saveMerchantStoreInfo(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo());   // Update db
                    } else {
                        generalResponse.showAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<OnlineSettingsResponse> call, Throwable t) {
                EventBus.getDefault().post(new DialogParams(
                        talnorio.getInstance().getString(R.string.Error),
                        talnorio.getInstance().getString(R.string.FailToChangeOnlineOrderStatus)
                ));
            }
        };

        if (isOnlineOrderEnabled() != enable) {
            OrderApi.setOnlineOrderEnabled(enable, enableOnlineOrderCallback);
        }
    }

    public void switchAutoApproveOrders(boolean enable) {
        // Compares with autoApproveOrders, so nothing is sent when the stored value already
        // matches; the server receives "1" or "0".
        if (autoApproveOrders() != enable) {
            AppSetting setting = new AppSetting(ONLINE_ORDER_SETTING_AUTO_APPROVE_ORDERS, String.format("%d", enable ? 1 : 0));
            autoApproveCallback = new Callback<OnlineSettingsResponse>() {
                private final boolean enableAutoApprove = enable;
                @Override
                public void onResponse(Call<OnlineSettingsResponse> call, Response<OnlineSettingsResponse> response) {
                    if (response.isSuccessful()) {
                        OnlineSettingsResponse generalResponse = response.body();
                        if (generalResponse.isResponseOK()) {

                            // Looks the setting up again when the reply arrives. If it is absent,
                            // a new entry is appended to the store info's online settings list;
                            // otherwise the existing entry's value is overwritten.
                            AppSetting localSetting = getSettingByName(ONLINE_ORDER_SETTING_AUTO_APPROVE_ORDERS);
                            if (localSetting == null) { // not set yet
                                localSetting = new AppSetting(ONLINE_ORDER_SETTING_AUTO_APPROVE_ORDERS, String.format("%d", enableAutoApprove ? 1 : 0));
                                talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getSettings().add(localSetting);   // Update model
                            } else {
                                localSetting.setParamValue(String.format("%d", enableAutoApprove ? 1 : 0));
                            }

                            talnorio.getInstance().getAppComponent().saveMerchantStoreInfo(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo());   // Update db
                        } else {
                            // A reply that is not OK, an unsuccessful HTTP status and a network
                            // failure all post the same error dialog through EventBus.
                            EventBus.getDefault().post(new DialogParams(
                                    talnorio.getInstance().getString(R.string.Error),
                                    talnorio.getInstance().getString(R.string.FailToChangeAutoApproveOrdersSetting)
                            ));
                        }
                    } else {
                        EventBus.getDefault().post(new DialogParams(
                                talnorio.getInstance().getString(R.string.Error),
                                talnorio.getInstance().getString(R.string.FailToChangeAutoApproveOrdersSetting)
                        ));
                    }
                }

                @Override
                public void onFailure(Call<OnlineSettingsResponse> call, Throwable t) {
                    EventBus.getDefault().post(new DialogParams(
                            talnorio.getInstance().getString(R.string.Error),
                            talnorio.getInstance().getString(R.string.FailToChangeAutoApproveOrdersSetting)
                    ));
                }
            };
            OrderApi.updateSettings(setting, autoApproveCallback);
        }
    }

    /**
     * alertIndex is a position in getNewOrdersAlertList, e.g. 1 for Notification, and is stored as
     * its decimal text.
     */
    public void saveOnlineOrdersSettingNewOrdersAlert(int alertIndex) {
        // Update database, alert settings are stored on each device
        AppSetting setting = new AppSetting("newOnlineOrdersAlert", String.format("%d", alertIndex));
        // The flag is set before both the local update and the queued "general" edit, so the same
        // object carries it to both.
        setting.setDeviceSpecific(true);
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);

        // update online setting
        AppSettingApi.queueEditSetting("general", setting);
    }

    public enum OnlineOrdersSetting {
        Enable, AutoApproveOrders, NewOrdersAlert
    }


    // callbacks
    private Callback<OnlineSettingsResponse> enableOnlineOrderCallback;
    private Callback<OnlineSettingsResponse> autoApproveCallback;
}
