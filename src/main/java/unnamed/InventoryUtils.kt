/*
 * Helpers for inventory screens: pull-to-refresh setup, product quantity formatting and sorting by
 * category then name.
 */
package unnamed

import androidx.collection.LongSparseArray
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import java.math.RoundingMode

fun SwipeRefreshLayout.setup(onLoad: () -> Unit) {
    setOnRefreshListener {
        Logger.debug("Pull to refresh triggered")
        onLoad.invoke()
    }
    setColorSchemeResources(R.color.white)
    setProgressBackgroundColorSchemeResource(R.color.talnorioBlue)
}

fun Product.getQuantityString() : String {
    // Rounds half up to two places without exponent notation, so 3.456 gives 3.46 and 1E+2 gives
    // 100.00.
    return quantity.setScale(2, RoundingMode.HALF_UP).toPlainString()
}

/**
 * Sorts by [MenuCategory.getCategoryType] then by [Product.getName].
 */
fun List<Product>.sortCategoryThenName(map: LongSparseArray<MenuCategory>) : List<Product> {
    // A product whose category id is missing from the map, or whose category type is null, gets an
    // empty type and sorts first; ties fall back to name.
    return sortedWith(compareBy<Product>({ product ->
        map[product.categoryId]?.categoryType ?: ""
    }, { it.name }))
}
