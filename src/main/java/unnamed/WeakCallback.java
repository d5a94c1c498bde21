package unnamed;

import java.lang.ref.WeakReference;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the delegate weakly so a pending call does not keep it alive. Once it is collected,
 * responses are only logged.
 */
public class WeakCallback<T> implements Callback<T> {
    private final WeakReference<Callback<T>> delegate;

    public WeakCallback(Callback<T> delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (delegate.get() != null) {
            delegate.get().onResponse(call, response);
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
                } else {
                    s.append(response.body().getClass().getSimpleName());
                }
            }
            Logger.debug(s.toString());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable e) {
        // Failures are always logged, then forwarded if the delegate is still reachable.
        Logger.debug(call.request().url().toString());
        Logger.debugThrowable(e);
        if (delegate.get() != null) delegate.get().onFailure(call, e);
    }
}
