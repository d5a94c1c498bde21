/*
 * Abstract base with no members that makes every subclass Java-Serializable.
 */
package com.talnorio.androidclient.model

import java.io.Serializable

abstract class BaseModel : Serializable
