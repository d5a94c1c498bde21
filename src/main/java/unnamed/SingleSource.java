package unnamed;

/**
 * Source that delivers to a SingleObserver of T or any supertype of T.
 */
public interface SingleSource<T> {
    void subscribe(SingleObserver<? super T> observer);
}
