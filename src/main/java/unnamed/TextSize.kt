/*
 * Sizes are looked up by ordinal, so reordering them changes what stored values mean.
 */
package unnamed

enum class TextSize {
    Small,
    Medium,
    Large,
    XSmall,
    XLarge,
}
