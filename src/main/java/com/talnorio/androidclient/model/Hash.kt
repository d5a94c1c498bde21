/*
 * Builds hash codes one field at a time with a multiplier of 31. Start from initHash, then fold in
 * each field with addHash or addHash0. Each call returns 31 times the running value plus that
 * field's hash. Primitive arrays and Array<Any> are hashed by their contents rather than their
 * identity. The addHash0 overloads accept null and add 0 for it. Order matters: the same fields
 * folded in a different order give a different result.
 */
package com.talnorio.androidclient.model

/**
 * The running hash is multiplied by this before each field is added, and Int arithmetic wraps
 * silently on overflow.
 */
const val MULTIPLIER = 31;

fun initHash() : Int {
    return 0;
}
/**
 * The byte is widened with its sign, so adding a byte of -1 to 0 gives 31*0 + (-1) = -1.
 */
fun Int.addHash(value: Byte) : Int {
    return MULTIPLIER * this + value;
}
fun Int.addHash(value: Short) : Int {
    return MULTIPLIER * this + value;
}
fun Int.addHash(value: Int) : Int {
    return MULTIPLIER * this + value;
}
/**
 * Folds the high 32 bits into the low 32 before truncating. For 1L shl 32, (value xor value ushr
 * 32) is 2^32+1, which truncates to 1, so starting from 0 the result is 1.
 */
fun Int.addHash(value: Long) : Int {
    return MULTIPLIER * this + (value xor value.ushr(32)).toInt();
}
fun Int.addHash(value: Float) : Int {
    return MULTIPLIER * this + value.hashCode();
}
fun Int.addHash(value: Double) : Int {
    return MULTIPLIER * this + value.hashCode();
}
/**
 * An array passed with static type Any lands here and hashes by identity, because only the typed
 * array overloads below hash by content.
 */
fun Int.addHash(value: Any) : Int {
    return MULTIPLIER * this + value.hashCode();
}
fun Int.addHash(value: ByteArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: ShortArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: IntArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: LongArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: FloatArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: DoubleArray) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
fun Int.addHash(value: Array<Any>) : Int {
    return MULTIPLIER * this + value.contentHashCode();
}
/**
 * A null adds 0, so starting from 0 a null field leaves the hash at 0.
 */
fun Int.addHash0(value: Any?) : Int {
    return MULTIPLIER * this + (value?.hashCode() ?: 0);
}
fun Int.addHash0(value: ByteArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: ShortArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: IntArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: LongArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: FloatArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: DoubleArray?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
fun Int.addHash0(value: Array<Any>?) : Int {
    return MULTIPLIER * this + (value?.contentHashCode() ?: 0);
}
// Nullable boxed variants; exposed to Java as addHash
@JvmName("addHash")
fun Int.addHash0(value: Byte?) : Int {
    return MULTIPLIER * this + (value?.toInt() ?: 0);
}
@JvmName("addHash")
fun Int.addHash0(value: Short?) : Int {
    return MULTIPLIER * this + (value?.toInt() ?: 0);
}
@JvmName("addHash")
fun Int.addHash0(value: Int?) : Int {
    // Adds the value itself, the same as the non-null Int overload. For example, starting from 2
    // and adding 5 gives 31*2+5 = 67.
    return MULTIPLIER * this + (value ?: 0);
}
fun Int.addHash0(value: Long?) : Int {
    // Uses the same high/low fold as the non-null Long overload, so a boxed Long and a plain Long
    // hash the same.
    return MULTIPLIER * this + (value?.let { (it xor it.ushr(32)).toInt() } ?: 0);
}
fun Int.addHash0(value: Float?) : Int {
    return MULTIPLIER * this + (value?.hashCode() ?: 0);
}
fun Int.addHash0(value: Double?) : Int {
    return MULTIPLIER * this + (value?.hashCode() ?: 0);
}
