package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a call's answer to its delegate, held until the answer comes: the app's callers pass
 * callbacks that nothing else holds, so a weakly held one was lost to any garbage collection
 * before the answer. Without a delegate, responses are only logged.
 */
public class WeakCallback<T> implements Callback<T> {
    private final Callback<T> delegate;

    public WeakCallback(Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (delegate != null) {
            delegate.onResponse(call, response);
        } else {
            // Unsuccessful responses log only the URL.
            StringBuilder s = new StringBuilder(call.request().url().toString());
            if (response.isSuccessful()) {
                s.append("\nSuccessful");
                if (response.body() instanceof BaseResponse) {
                    BaseResponse baseResponse = (BaseResponse) response.body();
                    if (baseResponse.isResponseOK()) {
                        s.append("\nOK");
                    } else {
                        s.append("\n").append(baseResponse.getResponseCode().getStatusCode()).append(" - ").append(baseResponse.getResponseCode().getStatusMessage());
                    }
                } else if (response.body() != null) {
                    s.append(response.body().getClass().getSimpleName());
                }
            }
            Logger.debug(s.toString());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable e) {
        // Failures are always logged, then forwarded to the delegate, if any.
        Logger.debug(call.request().url().toString());
        Logger.debugThrowable(e);
        if (delegate != null) delegate.onFailure(call, e);
    }
}
