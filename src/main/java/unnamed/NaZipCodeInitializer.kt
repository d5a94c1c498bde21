/*
 * Configures a zip code field for the default language group: a numeric keyboard and a length cap
 * built from minLength.
 */
package unnamed

import android.text.InputFilter
import android.text.InputType

class NaZipCodeInitializer : ZipCodeInitializer {

	init {
		Logger.debug("Creating Initializer NAZipCodeInitializer")
	}

	override val filters: Array<InputFilter>
		get() {
			return arrayOf(createLengthFilter())
		}

	/**
	 * Uses minLength as the maximum, so entry stops at 5 digits.
	 */
	private fun createLengthFilter(): InputFilter.LengthFilter {
		return InputFilter.LengthFilter(minLength)
	}

	override val inputType: Int
		get() = InputType.TYPE_CLASS_NUMBER

	val minLength: Int
		get() = 5

}
