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
 * Holds receipt data read from the extras bundle and sends the receipt by email.
 */
public class EmailReceiptViewModel extends AndroidViewModel {
    String email;
    OrderDetails orderDetails;
    Long paymentId;
    Long refundId;
    UiEnums.ThemeMode colorScheme;
    /**
     * Only a successful response with an OK body posts EmailSentEvent; a non-OK body shows its own
     * alert; HTTP errors are dropped silently, and a failure to reach the server shows a connection
     * alert.
     */
    private final Callback<BaseResponse> callback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

            if (response.isSuccessful()) {
                BaseResponse body = response.body();
                if (body.isResponseOK()) {
                    EventBus.getDefault().post(new EmailSentEvent());
                } else body.showAlert();
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.InternetConnectionProblem), talnorio.getInstance().getString(R.string.CheckInternetConnection)));
        }
    };

    public EmailReceiptViewModel(@NonNull Application application, Bundle extras) {
        super(application);

        if (extras != null) {
            this.email = extras.getString("email");
            this.orderDetails = (OrderDetails) extras.getSerializable("orderDetails");
            // getLong yields 0 for a missing key, so both ids are non-null after this; they stay
            // null only when extras is null.
            this.paymentId = extras.getLong("paymentId");
            this.refundId = extras.getLong("refundId");
            this.colorScheme = (UiEnums.ThemeMode) extras.getSerializable("colorScheme");
        }
    }

    public String getEmail()
    {
        return this.email;
    }
    public OrderDetails getOrderDetails() { return this.orderDetails; }
    public UiEnums.ThemeMode getColorScheme()
    {
        return this.colorScheme;
    }

    public void sendEmail(String input) {
        // An invalid address posts an error dialog event and no request is sent.
        if (EmailValidator.isValidEmail(input))
        {
            // send email
            OrderService.notifyOrderByEmail(input,getOrderDetails().getId(),paymentId,refundId, callback);
        } else
        {
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error),talnorio.getInstance().getString(R.string.InvalidEmailMessage)));
        }
    }
}
