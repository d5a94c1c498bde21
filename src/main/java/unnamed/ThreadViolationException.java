package unnamed;

// Thrown when code runs on the wrong thread
public class ThreadViolationException extends RuntimeException {

    public enum ThreadType {
        UI("UI"),
        Worker("Worker"),
        IO("IO"),
        Network("Network");

        private final String name;

        ThreadType(String name) {
            this.name = name;
        }
    }

    public ThreadViolationException(ThreadType threadType) {
        // Example: ThreadType.IO gives the message "Must run on IO thread! ", with a trailing
        // space.
        super(String.format("Must run on %s thread! ", threadType.name));
    }
}
