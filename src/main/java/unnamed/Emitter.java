package unnamed;

/**
 * Same as CancellableEmitter, minus the isCancelled check.
 */
public interface Emitter<T> extends ValueObserver<T> {
    void setDisposable(Disposable resource);
}
