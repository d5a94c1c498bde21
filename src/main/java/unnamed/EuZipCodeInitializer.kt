/*
 * Configures a zip code field for IE and GB languages with uppercase text entry.
 */
package unnamed

import android.text.InputFilter
import android.text.InputType

class EuZipCodeInitializer : ZipCodeInitializer {

	init {
		Logger.debug("Creating Initializer EUZipCodeInitializer")
	}

	/**
	 * There are no filters, so nothing caps the length or strips characters.
	 */
	override val filters: Array<InputFilter>
		get() = arrayOf()

	override val inputType: Int
		get() = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
}
