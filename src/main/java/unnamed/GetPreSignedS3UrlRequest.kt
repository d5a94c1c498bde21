package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Parent: Object.
 */
data class GetPreSignedS3UrlRequest(
        @Expose
        @SerializedName("merchantId")
        private val merchantId: Long,
        @Expose
        @SerializedName("folder")
        private val folder: String,
        @Expose
        @SerializedName("resourceKey")
        val resourceKey: String,
        @Expose
        @SerializedName("method")
        private val method: String,
        @Expose
        @SerializedName("cache")
        val isCache: Boolean)
