/*
 * Builds merchant and device settings from stored flag integers, sharing one BitHelper between
 * them.
 */
package com.talnorio.androidclient.model.merchant

/**
 * Manages settings flags.
 */
class SettingsFlagManager(merchantFlags: Int, deviceFlags: Int)
{
    val helper = BitHelper()
    var merchant = MerchantSettings(helper, merchantFlags, "merchantFlags")
    var device = DeviceSettings(helper, deviceFlags, "deviceFlags")
}
