package com.talnorio.androidclient.model.merchant

import unnamed.AppSettingApi

/**
 * Class for managing a collection of boolean settings.
 *
 * @param helper the helper class instance.
 * @param flags the current flag value.
 */
sealed class SettingsFlag(override val helper: BitHelper, override var flags: Int) : FlagsOperations {

    /**
     * Get the value of a setting.
     */
    override fun getValue(settings: SettingsFlags): Boolean {
        return super.getValue(settings)
    }

    /**
     * Set the value of a setting.
     */
    override fun setValue(settings: SettingsFlags, newValue: Boolean) {
        super.setValue(settings, newValue)

        // Runs after the bit is updated, so the queued edit carries the new flags as a decimal
        // string.
        AppSettingApi.queueEditSetting("general", AppSetting(preference, flags.toString()))
    }

    /**
     * Subclasses supply this name; it keys the synced value.
     */
    abstract val preference: String
}
