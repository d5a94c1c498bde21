/*
 * Status code and description read from JSON; getMessage and getStatusMessage both return the same
 * description.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatusResponse{
    @Expose
    @SerializedName("desc")
    val description: String? = null
    @Expose
    @SerializedName("statusCode")
    val statusCode: Int? = null

    fun getMessage(): String? = description

    fun getStatusMessage(): String? = description
}
