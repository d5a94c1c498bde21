package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds receipt data read from the extras bundle and sends the receipt by SMS.
 */
public class SmsReceiptViewModel extends AndroidViewModel {
    String phone;
    OrderDetails orderDetails;
    UiEnums.ThemeMode colorScheme;
    Long paymentId;
    Long refundId;
    /**
     * Only a successful response with an OK body posts SmsSentEvent; HTTP errors are dropped
     * silently, and a failure to reach the server shows a connection alert.
     */
    private final Callback<BaseResponse> callback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse body = response.body();
                if (body.isResponseOK()) {
                    EventBus.getDefault().post(new SmsSentEvent());
                } else body.showAlert();
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.InternetConnectionProblem), talnorio.getInstance().getString(R.string.CheckInternetConnection)));
        }
    };

    public SmsReceiptViewModel(@NonNull Application application, Bundle extras) {
        super(application);
        if (extras != null) {
            this.phone = extras.getString("phone");
            this.orderDetails = (OrderDetails) extras.getSerializable("orderDetails");
            // getLong yields 0 for a missing key, so these ids are null only when extras is null.
            this.paymentId = extras.getLong("paymentId");
            this.refundId = extras.getLong("refundId");
            this.colorScheme = (UiEnums.ThemeMode) extras.getSerializable("colorScheme");
        }
    }
    public String getPhone()
    {
        return this.phone;
    }
    public OrderDetails getOrderDetails() { return this.orderDetails; }
    public UiEnums.ThemeMode getColorScheme()
    {
        return this.colorScheme;
    }

    /**
     * The number is passed on as entered, and orderDetails must be non-null.
     */
    public void sendSms( String input) {
            // send sms
            OrderService.notifyOrderByText(input,getOrderDetails().getId(),paymentId,refundId, callback);
    }
}
