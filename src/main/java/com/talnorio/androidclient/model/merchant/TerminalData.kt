/*
 * Wraps a mutable map from string keys to TerminalIdAssignment values.
 */
package com.talnorio.androidclient.model.merchant

data class TerminalData(val map: MutableMap<String, TerminalIdAssignment>)
