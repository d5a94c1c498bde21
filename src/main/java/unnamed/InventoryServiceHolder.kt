package unnamed

import retrofit2.http.Body

object InventoryServiceHolder {
    /**
     * This is a getter, not a stored property: each access creates a new Service from the primary
     * client.
     */
    val service : Service get() =
        ApiClients.getPrimaryClient().create(Service::class.java)

    interface Service {
        @bli("/inventory/logs/all")
        fun getInventoryLogs(@Body request: InventoryItemRequest) : ApiCall<InventoryLogResponse>

        @bli("inventory/getproducts")
        fun fetchProducts(@Body request : InventoryListRequest) : ApiCall<InventoryListResponse>

        @blj("/inventory/batch/editinventoryitem")
        fun editInventoryItem(@Body request: EditInventoryRequest) : ApiCall<InventoryEmptyResponse>
    }
}
