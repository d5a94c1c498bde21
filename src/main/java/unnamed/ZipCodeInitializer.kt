package unnamed

import android.text.InputFilter
import androidx.annotation.StringRes
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio

/**
 * Describes how a zip code field is set up: its label, input filters and input type.
 */
interface ZipCodeInitializer {

	/**
	 * Chosen on each access: ZipCode when a zip is required, ZipCodeOptional otherwise.
	 */
	val labelResId: Int
		@StringRes
		get() = if (isRequired()) R.string.ZipCode else R.string.ZipCodeOptional

	val filters: Array<InputFilter>
	val inputType: Int

	/**
	 * Reads the merchant's manual-entry flag on every call. Implementers may override it.
	 */
	fun isRequired(): Boolean {
		return talnorio.getInstance().appComponent.merchantData.isZipRequiredForManualEntry
	}
}
