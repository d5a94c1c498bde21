package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Observer callbacks for a subscription handle, a success value, an error and completion.
 */
public interface SingleObserver<T> {
    void onSubscribe(Disposable d);

    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
