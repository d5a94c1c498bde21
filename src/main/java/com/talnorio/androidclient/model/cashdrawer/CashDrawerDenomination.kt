/*
 * Holds one cash-drawer denomination and the number of it counted. Setting count recomputes total
 * as value times count. Equality and hashCode use only value and shouldRound, so count and total
 * never affect them.
 */
package com.talnorio.androidclient.model.cashdrawer

data class CashDrawerDenomination(val value: Double, val shouldRound: Boolean) {

    var total: Double
        private set

    var count: Int = 0
        set(count) {
            // Total is set before the backing field. For example, value 0.25 with count 8 gives
            // total 2.0.
            total = value * count
            field = count
        }

    init {
        total = 0.0
    }

    override fun toString(): String = "[" + javaClass + ": " + value + ", " + shouldRound + ", " + count + ", " + total + " ]"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CashDrawerDenomination) return false

        // compareTo treats NaN as equal to NaN, which agrees with the Double.hashCode used below.
        return value.compareTo(other.value) == 0 &&
                shouldRound == other.shouldRound
    }

    override fun hashCode(): Int = value.hashCode() * 31 + (if (shouldRound) 1 else 0)

}
