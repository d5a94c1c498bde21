package com.talnorio.androidclient.model.merchant

/**
 * A helper class for managing bit operations for settings.
 */
class BitHelper {

    fun isOn(allFlags: Int, index: Int): Boolean {
        // Infix and binds tighter than >, so the masked value is compared with zero.
        return allFlags and (1 shl index) > 0
    }

    fun set(flags: Int, index: Int, value: Boolean): Int {
        // Example: index 2 gives 4, so setting it on 1 yields 5.
        val bit = 1 shl index
        return if (value) { // to set flag, use or with 2^n
            flags or bit
        } else { // to remove flag, use and with the inverse of 2^n
            flags and bit.inv()
        }
    }
}
