/*
 * Reads and writes boolean settings as single bits of the shared flags integer.
 */
package com.talnorio.androidclient.model.merchant

/**
 * An interface for managing settings flags.
 */
interface FlagsOperations {
    var flags: Int
    val helper: BitHelper

    fun getValue(settings: SettingsFlags): Boolean {
        return settings.isOn(flags)
    }

    fun setValue(settings: SettingsFlags, newValue: Boolean) {
        // Only the setting's own bit changes.
        flags = helper.set(flags, settings.index, newValue)
    }
}
