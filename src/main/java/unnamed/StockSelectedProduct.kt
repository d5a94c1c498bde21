/*
 * Holds a product with its mutable counted amount and difference, zero by default.
 */
package unnamed

import com.talnorio.androidclient.model.menu.Product
import java.math.BigDecimal

data class StockSelectedProduct(val product: Product, var count: BigDecimal = BigDecimal.ZERO, val diff: BigDecimal = BigDecimal.ZERO)
