/*
 * Postal code field set up per language: setupZipCode applies a factory initializer's label, input
 * type and filters, and validateZipCode checks the text with that language's validator.
 */
package com.talnorio.androidclient.ui.payment.zipcodes

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import unnamed.Logger
import unnamed.ZipCodeFactory
import unnamed.textS

internal class ZipCodeEditText @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

  var disableRequired: Boolean = false

  fun isZipRequired(): Boolean {
    // With disableRequired true, merchant data is never read and the result is false.
    return if (disableRequired) false else talnorio.getInstance().appComponent.merchantData
        .isZipRequiredForManualEntry
  }

  fun setupZipCode(language: String) {
    Logger.debug("Creating Initializer")
    val initializer = ZipCodeFactory.createInitializer(language)
    (parent.parent as TextInputLayout).hint = context.getString(initializer.labelResId)
    inputType = initializer.inputType
    filters = initializer.filters
  }

  fun validateZipCode(language: String): Boolean {
    val validator = ZipCodeFactory.createValidator(language)
    // Only length is checked: any text that is not too short passes.
    return !validator.isTooShort(textS())
  }
}
