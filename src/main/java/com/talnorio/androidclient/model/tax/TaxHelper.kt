/*
 * Returns the localized tax label, choosing the VAT string when the app region is EU and the
 * generic tax string otherwise.
 */
package com.talnorio.androidclient.model.tax

import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import unnamed.AppData

object TaxHelper {

    @JvmStatic
    fun localTax(): String {
        val labelId =  if (AppData.getRegion()
                        == AppData.Region.EU) {
            R.string.VAT
        } else R.string.Tax

        return talnorio.getInstance().getString(labelId)
    }
}
