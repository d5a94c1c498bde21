package unnamed;

import io.reactivex.Observer;

/**
 * Accepts an Observer typed for T or any supertype of T.
 */
public interface ObservableSource<T> {
    void subscribe(Observer<? super T> observer);
}
