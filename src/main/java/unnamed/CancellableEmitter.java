/*
 * Value sink that adds a cancellation query and a disposable hook.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface CancellableEmitter<T> extends ValueObserver<T> {
    boolean isCancelled();

    void setDisposable(Disposable resource);
}
