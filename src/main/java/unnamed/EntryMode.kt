/*
 * Four-value enum for entry modes; declaration order fixes each ordinal.
 */
package unnamed

enum class EntryMode
{
    Swipe,
    Scan,
    ManualEntry,
    EGift;
}
