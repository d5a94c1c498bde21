package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.setting.LoyaltyInfo;
import com.talnorio.androidclient.talnorio;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Static entry points for sign-in, security token, user session and password calls. Results that
 * belong to the app (token, merchants, signed-in user, store info, session id) are stored before
 * the caller's callback runs.
 */
public class AuthenticationApi {

    /** Outcome of syncMerchantStore. */
    public interface SessionListener {
        void onComplete();

        void onStatusError(int code, String status, String message);

        void onFailure(Throwable t);
    }

    interface AuthenticationService {
        @POST("/authentication/signin/merchants")
        Call<LoginResponse> signIn(@Body AuthRequest request);

        @POST("/authentication/getSecurityToken")
        Call<SessionResponse> getSecurityToken(@Body BaseRequest request);

        @POST("/authentication/getMerchantStoreInfo")
        Call<MerchantSettings> getMerchantStoreInfo(@Body BaseRequest request);

        @POST("/loyalty/getLoyalties")
        Call<LoyaltyResponse> getLoyalties(@Body BaseRequest request);

        @POST("/authentication/recordUserSession")
        Call<SessionResponse> recordUserSession(@Body ClockInRequest request);

        @POST("/authentication/signin/usingpin")
        Call<EmployeeStatus> getUserSessionInfo(@Body AuthRequest request);

        @POST("/authentication/clockout")
        Call<BaseResponse> clockOut(@Body AuthRequest request);

        @POST("/authentication/setpin")
        Call<BaseResponse> setPin(@Body AuthRequest request);

        @POST("/authentication/changepassword")
        Call<BaseResponse> changePassword(@Body AuthRequest request);

        @POST("/reseller/tosaccepted")
        Call<BaseResponse> acceptTos(@Body TosAcceptance request);
    }

    /** Body of the calls that carry credentials; Gson leaves out the fields left null. */
    static class AuthRequest extends BaseRequest {
        @Expose @SerializedName("email") String email;
        @Expose @SerializedName("password") String password;
        @Expose @SerializedName("confirmPassword") String confirmPassword;
        @Expose @SerializedName("oldPassword") String oldPassword;
        @Expose @SerializedName("newPassword") String newPassword;
        @Expose @SerializedName("pin") String pin;
        @Expose @SerializedName("tipAmount") BigDecimal tipAmount;
        @Expose @SerializedName("userId") Long userId;
    }

    /** Reply of the token and session calls. */
    static class SessionResponse extends BaseResponse {
        @Expose @SerializedName("securityToken") String securityToken;
        @Expose @SerializedName("usid") Long usid;
        @Expose @SerializedName("lastCGID") Long lastCgid;
    }

    static class LoyaltyResponse extends BaseResponse {
        @Expose @SerializedName("loyaltyInfo") ArrayList<LoyaltyInfo> loyaltyInfo;
    }

    private static AuthenticationService service() {
        return ApiClient.getPrimaryClient().create(AuthenticationService.class);
    }

    private static AppData appData() {
        return talnorio.getInstance().getAppComponent();
    }

    private static Long currentUserId() {
        Employee employee = appData().getCurrentEmployee();
        return employee == null ? null : employee.getId();
    }

    /**
     * An OK reply stores the security token, the merchants (one is selected at once) and the
     * signed-in user before the callback runs.
     */
    public static void signInMerchant(String email, String password, final Callback<LoginResponse> callback) {
        AuthRequest request = new AuthRequest();
        request.email = email;
        request.password = password;
        service().signIn(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse login = response.body();
                if (response.isSuccessful() && login != null && login.isResponseOK()) {
                    AppState.instance.setSecurityToken(login.getSecurityToken());
                    appData().saveAllMerchants(login.getMerchantDetails());
                    login.getUser().setSignedInStoreAccess(login.getUser().getAdminLoginStoreAccess());
                    appData().setCurrentEmployee(login.getUser());
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Runs on the OkHttp thread of the request that needs the token, so it waits for the reply. A
     * failed refresh leaves the token invalid.
     */
    public static void refreshSecurityToken() {
        try {
            SessionResponse session = service().getSecurityToken(new BaseRequest()).execute().body();
            if (session != null && session.isResponseOK()) {
                AppState.instance.setSecurityToken(session.securityToken);
                updateLastCgid(session.lastCgid);
            } else {
                Logger.debug("security token refresh failed: " + (session == null ? "no body" : session.errorMessage()));
            }
        } catch (IOException | RuntimeException e) {
            Logger.debugThrowable(e);
        }
    }

    private static void updateLastCgid(Long lastCgid) {
        if (lastCgid != null) {
            appData().updateLastCgid(lastCgid);
        }
    }

    /**
     * Loads the selected merchant's store information (settings, roles, current store), its
     * employees, its menu and its loyalty programs, in that order. The listener may be null.
     */
    public static void syncMerchantStore(boolean afterMerchantLogin, final SessionListener listener) {
        Logger.debug("sync merchant store, after merchant login: " + afterMerchantLogin);
        service().getMerchantStoreInfo(new BaseRequest()).enqueue(new Callback<MerchantSettings>() {
            @Override
            public void onResponse(Call<MerchantSettings> call, Response<MerchantSettings> response) {
                MerchantSettings settings = response.body();
                if (!response.isSuccessful() || settings == null) {
                    onFailure(call, new AppException("Store info failed: " + response.code()));
                } else if (!settings.isResponseOK()) {
                    if (listener != null) {
                        listener.onStatusError(settings.getResponseCode().getStatusCode(), talnorio.getInstance().getString(R.string.Error), settings.errorMessage());
                    }
                } else {
                    appData().saveMerchantStoreInfo(settings);
                    syncEmployees(afterMerchantLogin, listener);
                }
            }

            @Override
            public void onFailure(Call<MerchantSettings> call, Throwable t) {
                Logger.debugThrowable(t);
                if (listener != null) {
                    listener.onFailure(t);
                }
            }
        });
    }

    /**
     * The store's employees; after a merchant login the signed-in user becomes the chosen store's
     * record of that user (the same email), as the sign-in answer gives it for the first store.
     */
    private static void syncEmployees(final boolean afterMerchantLogin, final SessionListener listener) {
        EmployeeApi.getAllEmployees(new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call, Response<EmployeeListResponse> response) {
                Employee signedIn = appData().getCurrentEmployee();
                if (afterMerchantLogin && signedIn != null && signedIn.getEmail() != null) {
                    for (Employee employee : appData().getEmployees()) {
                        if (signedIn.getEmail().equalsIgnoreCase(employee.getEmail())) {
                            employee.setSignedInStoreAccess(employee.getAdminLoginStoreAccess());
                            appData().setCurrentEmployee(employee);
                            break;
                        }
                    }
                }
                syncMenu(afterMerchantLogin, listener);
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                Logger.debugThrowable(t);
                if (listener != null) {
                    listener.onFailure(t);
                }
            }
        });
    }

    /** Held while the menu is asked for: MenuApi keeps the callback of an update only weakly. */
    private static Callback<MenuUpdatesResponse> menuCallback;

    /** The store's menu with its taxes, printers and order types: whole after a merchant login or when none is held. */
    private static void syncMenu(boolean afterMerchantLogin, final SessionListener listener) {
        boolean whole = afterMerchantLogin || talnorio.getInstance().getMenuRegistry().getMenu() == null;
        MenuApi.getMenuUpdates(whole, menuCallback = new Callback<MenuUpdatesResponse>() {
            @Override
            public void onResponse(Call<MenuUpdatesResponse> call, Response<MenuUpdatesResponse> response) {
                syncLoyalties(listener);
            }

            @Override
            public void onFailure(Call<MenuUpdatesResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t);
                }
            }
        });
    }

    private static void syncLoyalties(final SessionListener listener) {
        service().getLoyalties(new BaseRequest()).enqueue(new Callback<LoyaltyResponse>() {
            @Override
            public void onResponse(Call<LoyaltyResponse> call, Response<LoyaltyResponse> response) {
                LoyaltyResponse loyalties = response.body();
                if (response.isSuccessful() && loyalties != null && loyalties.isResponseOK()) {
                    ArrayList<LoyaltyInfo> programs = loyalties.loyaltyInfo;
                    appData().getMerchantData().setLoyaltyInfo(programs == null || programs.isEmpty() ? null : programs.get(0));
                }
                // The store is synced without its loyalty programs when they can't be had.
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(Call<LoyaltyResponse> call, Throwable t) {
                onResponse(call, Response.success(null));
            }
        });
    }

    /**
     * Records a sign-in (signOutTime 0) or a sign-out of the current user. Without a callback the
     * record goes through the offline queue, which sends it again until the server has it.
     */
    public static void recordUserSession(long signOutTime, boolean isClockIn, Callback<BaseResponse> callback) {
        ClockInRequest request = new ClockInRequest();
        request.setClientVersion(DeviceInfo.getAppVersion());
        request.setAppVersion(DeviceInfo.getRegisterIdentifier());
        request.setClockInReq(isClockIn);
        request.setUserId(currentUserId());
        Employee employee = appData().getCurrentEmployee();
        if (employee != null && employee.getSignedInStoreAccess() != null) {
            request.setRoleId(employee.getSignedInStoreAccess().getRoleId());
        }
        if (signOutTime > 0) {
            request.setSignOutTime(signOutTime);
            request.setUsid(appData().getServerUsid());
        } else {
            request.setSignInTime(System.currentTimeMillis() / 1000);
        }

        if (callback != null) {
            sendRecordUserSession(request, callback);
        } else {
            talnorio.getInstance().getOfflineQueueManager().enqueueTask(ApiTask.create("RecordUserSession",
                    "/authentication/recordUserSession", request, talnorio.getInstance().getString(R.string.RecordUserSession)));
        }
    }

    /** A sign-in record that the server accepts gives the session id that later calls carry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendRecordUserSession(final ClockInRequest request, final Callback<BaseResponse> callback) {
        service().recordUserSession(request).enqueue(new Callback<SessionResponse>() {
            @Override
            public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                SessionResponse session = response.body();
                if (response.isSuccessful() && session != null && session.isResponseOK()) {
                    if (session.usid != null && session.usid > 0) {
                        appData().setServerUsid(session.usid);
                    }
                    updateLastCgid(session.lastCgid);
                }
                ((Callback) callback).onResponse(call, response);
            }

            @Override
            public void onFailure(Call<SessionResponse> call, Throwable t) {
                ((Callback) callback).onFailure(call, t);
            }
        });
    }

    /**
     * Asks whether the current user is clocked in and how the cash drawer stands. Unless statusOnly,
     * an OK answer is applied to the current user and the merchant data. The callback may be null.
     */
    public static void getUserSessionInfo(final boolean statusOnly, final Callback<EmployeeStatus> callback) {
        AuthRequest request = new AuthRequest();
        request.userId = currentUserId();
        service().getUserSessionInfo(request).enqueue(new Callback<EmployeeStatus>() {
            @Override
            public void onResponse(Call<EmployeeStatus> call, Response<EmployeeStatus> response) {
                EmployeeStatus status = response.body();
                if (!statusOnly && response.isSuccessful() && status != null && status.isResponseOK()) {
                    Employee employee = appData().getCurrentEmployee();
                    if (employee != null) {
                        employee.setClockedIn(status.isClockedIn());
                    }
                    com.talnorio.androidclient.model.merchant.MerchantData merchantData = appData().getMerchantData();
                    merchantData.setCashDrawerManagementEnabled(Boolean.TRUE.equals(status.getCashDrawerMgmtEnable()));
                    merchantData.setCashDrawerInfo(status.getCashDrawerInfo());
                    merchantData.setCashDrawerStatus(Boolean.TRUE.equals(status.getCashDrawerShiftOpened())
                            ? com.talnorio.androidclient.model.merchant.MerchantData.CashDrawerStatus.Open
                            : com.talnorio.androidclient.model.merchant.MerchantData.CashDrawerStatus.Closed);
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<EmployeeStatus> call, Throwable t) {
                Logger.debugThrowable(t);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    public static void clockOut(String pin, BigDecimal tipAmount, Callback<BaseResponse> callback) {
        AuthRequest request = new AuthRequest();
        request.pin = pin;
        request.tipAmount = tipAmount;
        request.userId = currentUserId();
        service().clockOut(request).enqueue(callback);
    }

    public static void setPin(String pin, Callback<BaseResponse> callback) {
        AuthRequest request = new AuthRequest();
        request.pin = pin;
        request.userId = currentUserId();
        service().setPin(request).enqueue(callback);
    }

    /** A forced change: the current password (the one typed at sign-in) and the new one. */
    public static void changePassword(String password, String confirmPassword, Callback<BaseResponse> callback) {
        changePasswordForEmployee(password, confirmPassword, callback);
    }

    public static void changePasswordForEmployee(String oldPassword, String newPassword, Callback<BaseResponse> callback) {
        AuthRequest request = new AuthRequest();
        request.oldPassword = oldPassword;
        request.newPassword = newPassword;
        request.userId = currentUserId();
        service().changePassword(request).enqueue(callback);
    }

    /** The signature is the signer's drawing as a Base64 PNG. */
    public static void acceptTos(String signature, Callback<BaseResponse> callback) {
        service().acceptTos(new TosAcceptance(signature)).enqueue(callback);
    }

    /** Forgets the merchant on this device: its id range, cached info and signed-in user. */
    public static void resetMerchant() {
        appData().resetCgid();
        talnorio.getInstance().clearAppInfo();
    }
}
