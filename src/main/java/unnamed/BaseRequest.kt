/*
 * Base for Gson-serialized requests that stamps each instance with the provider's default merchant
 * and store IDs at construction.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Parent: None.
 */
open class BaseRequest : Serializable {

    interface Provider {
        val defaultMerchantId: Long
        val defaultStoreId: Long
    }

    companion object {

        private var provider : Provider? = null

        fun configure(builder: Provider) {
            provider = builder
        }
    }

    @Expose
    @SerializedName("merchantId")
    val merchantId: Long?
    @Expose
    @SerializedName("storeId")
    private val storeId: Long?
    var pendingId: Long? = null

    init {
        // Throws NullPointerException unless configure ran first; IDs are read once, so later
        // configure calls don't change existing requests.
        merchantId = provider!!.defaultMerchantId
        storeId = provider!!.defaultStoreId
    }

}
