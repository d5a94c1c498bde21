package unnamed;

/**
 * Producer callback that pushes values into an Emitter when subscribed and may throw any
 * Exception.
 */
public interface ObservableOnSubscribe<T> {
    void subscribe(Emitter<T> emitter) throws Exception;
}
