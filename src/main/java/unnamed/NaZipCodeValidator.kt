/*
 * Flags a default-group zip code as too short below 5 characters.
 */
package unnamed

class NaZipCodeValidator : ZipCodeValidator {

	init {
		Logger.debug("Creating Validator NAZipCodeValidator")
	}

	/**
	 * Example: "1234" has length 4, 4 < 5, so it returns true.
	 */
	override fun isTooShort(zipCodeText: String): Boolean {
		return zipCodeText.length < minLength
	}

	val minLength: Int
		get() = 5
}
