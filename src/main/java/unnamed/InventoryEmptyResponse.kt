package unnamed

/**
 * Declares no fields of its own; only BaseResponse members apply.
 */
class InventoryEmptyResponse : BaseResponse() {

}
