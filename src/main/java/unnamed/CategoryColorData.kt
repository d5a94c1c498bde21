package unnamed

/**
 * CategoryListFragment passes the selected color first and the unselected second. As a color int,
 * -1 is opaque white.
 */
class CategoryColorData(
        val backgroundColor: ColorState<Int> = ColorState(-1, -1),
        val textColor: ColorState<Int> = ColorState(-1, -1))
