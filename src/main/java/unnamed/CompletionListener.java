/*
 * Callback with one no-argument method, signalling that some piece of work has finished.
 */
package unnamed;

public interface CompletionListener {
    void onComplete();
}
