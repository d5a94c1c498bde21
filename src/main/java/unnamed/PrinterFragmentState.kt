/*
 * Screen states that decide between progress spinner and printer list visibility.
 */
package unnamed

enum class PrinterFragmentState {
    Idle,
    Loading,
    Error,
    Detecting,
    Detected
}
