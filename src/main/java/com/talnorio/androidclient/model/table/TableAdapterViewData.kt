/*
 * Marker type for items a table adapter can show; it declares no members.
 */
package com.talnorio.androidclient.model.table

interface TableAdapterViewData
