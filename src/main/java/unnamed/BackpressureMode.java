/*
 * Five named backpressure strategies, with no behaviour attached to any constant.
 */
package unnamed;

public enum BackpressureMode {
    MISSING,
    ERROR,
    BUFFER,
    DROP,
    LATEST
}
