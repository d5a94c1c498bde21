/*
 * Records which device holds a terminal id; both fields are null while the id is unclaimed.
 */
package com.talnorio.androidclient.model.merchant

import com.google.gson.annotations.SerializedName

data class TerminalIdAssignment(
    @SerializedName("deviceId") val deviceId: String?,
    @SerializedName("deviceName") val deviceName: String?,
)
