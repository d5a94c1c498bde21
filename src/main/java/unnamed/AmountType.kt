/*
 * Four kinds of amount, used as the type of custom edit-text items.
 */
package unnamed

enum class AmountType {
    Numeric,
    Decimal,
    Currency,
    Percent
}
