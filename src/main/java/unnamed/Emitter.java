package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Value sink that can also be handed a disposable resource to hold.
 */
public interface Emitter<T> extends ValueObserver<T> {
    void setDisposable(Disposable resource);
}
