/*
 * Stand-in for the page indicator library's animation types (com.rd.animation.type.AnimationType),
 * which is not served; the app names it PageIndicatorAnimation. Only the type the app uses.
 */
package unnamed;

public enum PageIndicatorAnimation {
    THIN_WORM
}
