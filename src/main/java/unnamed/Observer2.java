package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Redeclares the four io.reactivex.Observer callbacks and adds nothing to them.
 */
public interface Observer2<T> extends io.reactivex.Observer<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
