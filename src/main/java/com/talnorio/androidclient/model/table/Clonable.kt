/*
 * Lets an object produce a copy of itself; EditableData builds its edited copy through it.
 */
package com.talnorio.androidclient.model.table

interface Clonable {
    fun clone(): Any
}
