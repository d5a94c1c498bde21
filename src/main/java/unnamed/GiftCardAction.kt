/*
 * Three-value enum naming the gift card operations: activate, add value and check balance.
 */
package unnamed

enum class GiftCardAction
{
    Activate,
    AddValue,
    CheckBalance;
}
