package com.talnorio.androidclient.model.merchant

/**
 * An enumeration of settings flags.
 */
enum class SettingsFlags(val index: Int) {
    // Merchant settings
    ShowFTUE(0),
    UnusedFlag(1),
    DontRemindStockTake(2),
    
    // App specific settings
    SeenEMVFTUE(0),
    /**
     * This group restarts at 0, so its indexes repeat those of the merchant group.
     */
    SeenNewFTUE(1);

    /**
     * Check if a flag is enabled.
     */
    fun isOn(allFlags: Int) : Boolean {
        return BitHelper().isOn(allFlags, index)
    }
}
