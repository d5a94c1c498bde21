package com.talnorio.androidclient.model.merchant

/**
 * Holds settings specific to the merchant.
 *
 * @param helper the helper class instance
 * @param flags the current flag value
 * @param preference The preference name to save under
 */
data class MerchantSettings(override val helper: BitHelper, override var flags: Int,
                            override val preference: String) : SettingsFlag(helper, flags)
