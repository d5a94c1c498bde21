package com.talnorio.androidclient.model.merchant

/**
 * Holds settings specific to this device.
 *
 * @param helper the helper class instance
 * @param flags the current flag value
 * @param preference The preference name to save under
 */
data class DeviceSettings(override val helper: BitHelper, override var flags: Int,
                          override val preference: String) : SettingsFlag(helper, flags) {
    /** No device flag keeps a running payment task, so a new payment always cancels it. */
    fun isPaymentTaskRetained() = false
}
