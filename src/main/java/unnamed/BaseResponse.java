package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The envelope of every backend reply: {"ResponseCode":{"statusCode","desc"}, "ResponseWarnings":[...]},
 * with the payload in the subclass. A reply is OK when its statusCode is {@link #OK}.
 */
public class BaseResponse {
    public static final int OK = 200;

    @Expose
    @SerializedName("ResponseCode")
    private StatusResponse responseCode;

    @Expose
    @SerializedName("ResponseWarnings")
    private ArrayList<ResponseWarning> responseWarnings;

    public StatusResponse getResponseCode() {
        return responseCode;
    }

    public boolean isResponseOK() {
        return responseCode != null && responseCode.getStatusCode() != null && responseCode.getStatusCode() == OK;
    }

    /** Never null; empty when the reply has no warnings. */
    public List<ResponseWarning> getResponseWarnings() {
        return responseWarnings == null ? new ArrayList<>() : responseWarnings;
    }

    public String errorMessage() {
        return responseCode == null || responseCode.getDescription() == null ? "" : responseCode.getDescription();
    }

    public String getErrorMessage() {
        return errorMessage();
    }

    /** Shows the error description in a dialog, through the screen that handles DialogParams events. */
    public void showAlert() {
        EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), errorMessage()));
    }
}
