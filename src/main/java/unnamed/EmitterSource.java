package unnamed;

/**
 * Producer callback that pushes values into a cancellable emitter and may throw any Exception.
 */
public interface EmitterSource<T> {
    void subscribe(CancellableEmitter<T> emitter) throws Exception;
}
