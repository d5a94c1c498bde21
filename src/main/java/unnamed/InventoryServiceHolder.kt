/*
 * Retrofit interface for inventory calls: fetching logs and products, and editing an item. Each
 * read of service builds a new proxy from the primary client.
 */
package unnamed

import retrofit2.http.Body
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.PUT

object InventoryServiceHolder {
    val service : Service get() =
        ApiClient.getPrimaryClient().create(Service::class.java)

    interface Service {
        @POST("/inventory/logs/all")
        fun getInventoryLogs(@Body request: InventoryItemRequest) : Call<InventoryLogResponse>

        // This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
        // while the two others resolve from the host root.
        @POST("inventory/getproducts")
        fun fetchProducts(@Body request : InventoryListRequest) : Call<InventoryListResponse>

        @PUT("/inventory/batch/editinventoryitem")
        fun editInventoryItem(@Body request: EditInventoryRequest) : Call<InventoryEmptyResponse>
    }
}
