/*
 * Classifies printer info by case-sensitive text tests on the port address and model name. A null
 * field counts as false through the `== true` comparison.
 */
package unnamed

internal fun PrinterInfo.hasUsbInterface(): Boolean {
    return hasUsbName()
}

internal fun PrinterInfo.isSp7Model(): Boolean {
    return isSp7ModelName()
}

internal fun PrinterInfo.isSmModel(): Boolean {
    return isSmModelName()
}

private fun PrinterInfo.isSp7ModelName(): Boolean {
    return modelName?.startsWith("SP7") == true
}

private fun PrinterInfo.isSmModelName(): Boolean {
    return modelName?.startsWith("SM") == true
}

private fun PrinterInfo.hasUsbName(): Boolean {
    return portAddress?.contains("USB") == true
}
