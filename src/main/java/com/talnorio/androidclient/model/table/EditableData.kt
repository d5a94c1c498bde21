/*
 * Holds an original object next to a clone to edit, so EditableDataComparator can tell whether it
 * changed. Equality and hashing combine both objects' own equality, and either one may be null.
 */
package com.talnorio.androidclient.model.table

class EditableData<T : Clonable>(
    data: T,
    override var newObj: T? = data.clone() as? T,
    override var oldObj: T? = data
) : EditableDataComparator<T> {
    override fun equals(other: Any?): Boolean {
        if (other is EditableData<*>
            && newObj == other.newObj &&
            oldObj == other.oldObj
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = newObj?.hashCode() ?: 0
        result = 31 * result + (oldObj?.hashCode() ?: 0)
        return result
    }
}
