/*
 * Sends edits of a single app setting to the server, either by queuing them for later delivery or
 * by issuing the PUT directly. queueEditSetting wraps the setting in an AppSettingRequest and
 * hands it to the offline queue as a named task with a readable label. saveSetting performs the
 * call itself, logs the outcome for the setting, then passes the result on to the caller's
 * callback if one was given.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.talnorio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public class AppSettingApi {

    private static AppSettingService service() {
        return ApiClient.getPrimaryClient().create(AppSettingService.class);
    }

    public static void queueEditSetting(String settingType, AppSetting setting){

        AppSettingRequest request = new AppSettingRequest(settingType, setting);

        // The last argument is built from the localized EditSettings text, a line break, and the
        // setting written as name: value.
        ApiTask editRequest = ApiTask.create(
                "EditSetting",
                "/generalsettings/editgeneralsettings",
                request,
                talnorio.getInstance().getString(R.string.EditSettings)
                + "\n"
                + setting.getParamName()
                + ": "
                + setting.getParamValue());

        talnorio.getInstance().getOfflineQueueManager().enqueueTask(editRequest);
    }

    public static void saveSetting(final AppSettingRequest request,
                                   final Callback<BaseResponse> callback) {

        // Prefixing an empty string turns the pending id into text for the X-POS-USID header.
        final Call<BaseResponse> call = service().saveSetting("" + request.getPendingId(), request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only the first setting is logged; requests built by AppSettingRequest's
                // constructor hold exactly one.
                AppSetting setting = request.getSettings().get(0);
                if (response.isSuccessful()) {
                    final BaseResponse baseResponse = response.body();
                    // A successful HTTP status can still carry a failing response code in the
                    // body. That case is logged apart from an HTTP failure.
                    if (baseResponse.isResponseOK()) {
                        Logger.debug("setting saved: " + setting.getParamName() + " : " + setting.getParamValue());
                    } else {
                        Logger.debug("response error: " + baseResponse.getResponseCode());

                        Logger.debug("edit setting error: " + setting.getParamName() + " : " + setting.getParamValue());
                    }
                } else {
                    Logger.debug("edit setting failed: " + setting.getParamName() + " : " + setting.getParamValue());
                }
                // The caller's callback gets the raw call and response in every onResponse case,
                // so it must check for success itself.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                // Network or conversion failure: the request URL and the throwable are logged
                // before the failure is forwarded.
                Logger.debug(call.request().url().toString());
                Logger.debugThrowable(throwable);
                if (callback != null) {
                    callback.onFailure(call, throwable);
                }
            }
        });
    }

    interface AppSettingService {

        @PUT("/generalsettings/editgeneralsettings")
        Call<BaseResponse> saveSetting(@Header("X-POS-USID") final String pendingId, @Body final AppSettingRequest baseRequest);
    }
}
