/*
 * Adds a nullable search string to the merchant and store IDs from BaseRequest.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Parent: BaseRequest.
 */
class SearchRequest(searchString: String?) : BaseRequest() {
    @Expose
    @SerializedName("searchString")
    private var searchString: String? = searchString
}
