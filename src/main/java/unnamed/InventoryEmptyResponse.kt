package unnamed

/**
 * Declares no fields of its own; only ApiResponse members apply.
 */
class InventoryEmptyResponse : ApiResponse() {

}
