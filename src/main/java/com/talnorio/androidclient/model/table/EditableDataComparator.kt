/*
 * Classifies an edit from its new and old pair. A null new object marks a delete, and a null old
 * object marks an insert.
 */
package com.talnorio.androidclient.model.table

interface EditableDataComparator<Data> {
    var newObj: Data?
    var oldObj: Data?
    fun hasChanged() = newObj != oldObj
    fun isDelete() = newObj == null && oldObj != null
    fun isNew() = newObj != null && oldObj == null
}
