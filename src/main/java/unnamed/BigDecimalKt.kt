/*
 * Comparison helpers for BigDecimal that go through compareTo, so scale is ignored (2.0 equals
 * 2.00), plus a summing function, a rounding remainder and a million constant.
 */
@file:JvmName("BigDecimalKt")

package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

fun BigDecimal.largerThan(other: BigDecimal): Boolean {
    return this.compareTo(other) > 0
}

fun BigDecimal.equalTo(other: BigDecimal): Boolean {
    return this.compareTo(other) == 0
}

fun BigDecimal.smallerThan(other: BigDecimal): Boolean {
    return this.compareTo(other) < 0
}

fun BigDecimal.isZero(): Boolean {
    return this.compareTo(BigDecimal.ZERO) == 0
}

fun BigDecimal.isNotZero(): Boolean {
    return !this.isZero()
}

fun BigDecimal.isOne(): Boolean {
    return this.compareTo(BigDecimal.ONE) == 0
}

fun BigDecimal.isPositive(): Boolean {
    return this.compareTo(BigDecimal.ZERO) > 0
}

fun BigDecimal.isNotPositive(): Boolean {
    return !this.isPositive()
}

fun BigDecimal.isNegative(): Boolean {
    return this.compareTo(BigDecimal.ZERO) < 0
}

fun BigDecimal.isNotNegative(): Boolean {
    return !this.isNegative()
}

/**
 * An empty array gives zero.
 */
fun sum(numbers: Array<BigDecimal>): BigDecimal {
    var sum = BigDecimal.ZERO

    for (number in numbers) {
        sum += number
    }

    return sum
}

/**
 * Returns the distance from the nearest multiple of roundTo, rounding halves up: 17 with roundTo 5
 * gives 3.4, then 3, then 15, so the result is 2. divide throws ArithmeticException for a zero
 * roundTo or a non-terminating quotient such as 1 over 3.
 */
fun BigDecimal.roundToNearest(roundTo: BigDecimal): BigDecimal {
    val midSumDivision = this.divide(roundTo).setScale(0, RoundingMode.HALF_UP) * roundTo

    return this - midSumDivision
}

fun million(): BigDecimal {
    return BigDecimal(1000000)
}
