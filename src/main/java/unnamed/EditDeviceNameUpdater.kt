/*
 * Callback through which the dialog's target fragment receives the saved device name.
 */
package unnamed

interface EditDeviceNameUpdater {
    fun onDeviceNameChanged(newName: String)
}
