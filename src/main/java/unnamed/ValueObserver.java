package unnamed;

/**
 * Value and error callbacks only, with no onSubscribe or onComplete.
 */
public interface ValueObserver<T> {
    void onNext(T value);

    void onError(Throwable error);
}
