/*
 * An immutable row of a cash-drawer shift summary. The constructor arguments are exposed under
 * other names: description as title, amount as total and isNegative as wrapParenthesis. The type
 * is one of the companion's STANDARD, BOLD or SEPARATOR.
 */
package com.talnorio.androidclient.model.cashdrawer

import java.math.BigDecimal
import kotlin.annotation.AnnotationRetention

class CashDrawerShiftSummaryEntry(description: String = "",
                                  val count: Int = 0,
                                  amount: BigDecimal? = null,
                                  @param:Type val type: Int = STANDARD,
                                  isNegative: Boolean = false) {
    val title = description
    val total = amount
    val wrapParenthesis = isNegative

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type

    companion object {

        const val STANDARD = 0

        const val BOLD = 1

        const val SEPARATOR = 2
    }

}
