/*
 * A meta-annotation kept only in source, placed on annotation classes, that carries a list of
 * Double constants, which is empty by default.
 */
package com.talnorio.androidclient.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class DoubleDef(
    vararg val `value`: Double = [],
)
