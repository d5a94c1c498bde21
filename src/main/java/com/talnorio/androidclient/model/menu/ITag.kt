/*
 * Contract for types that expose their tags as a nullable list.
 */
package com.talnorio.androidclient.model.menu

interface ITag {
    val tags: ArrayList<Tag>?
}
