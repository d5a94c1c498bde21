/*
 * Configures a zip code field for Canadian languages: uppercase text entry, a length cap and a
 * filter that removes typed hyphens, combined through the filters array.
 */
package unnamed

import android.text.InputFilter
import android.text.InputType

class CaZipCodeInitializer : ZipCodeInitializer {

	init {
		Logger.debug("Creating Initializer CAZipCodeInitializer")
	}

	override val filters: Array<InputFilter>
		get() = arrayOf(createLengthFilter(), createHyphenFilter())

	/**
	 * The cap reuses minLength, so the field accepts at most 6 characters.
	 */
	private fun createLengthFilter() = InputFilter.LengthFilter(minLength)

	/**
	 * Returning "" discards an inserted chunk that is exactly a hyphen. Returning null keeps the
	 * input as typed.
	 */
	private fun createHyphenFilter(): InputFilter {
		return InputFilter { sequence, _, _, _, _, _ ->
			if (sequence != null && "-".contains(sequence.toString())) {
				""
			} else {
				null
			}
		}
	}

	override val inputType: Int
		get() = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

	val minLength: Int
		get() = 6

}
