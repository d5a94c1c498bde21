package unnamed;

/**
 * Accepts an Observer2 typed for T or any supertype of T.
 */
public interface ObservableSource<T> {
    void subscribe(Observer2<? super T> observer);
}
