/*
 * Zip code validator for IE and GB languages.
 */
package unnamed

class EuZipCodeValidator : ZipCodeValidator {

	init {
		Logger.debug("Creating Validator EUZipCodeValidator")
	}

	/**
	 * Because minLength is 0 and a length is never negative, this always returns false.
	 */
	override fun isTooShort(zipCodeText: String): Boolean {
		return zipCodeText.length < minLength
	}

	val minLength: Int
		get() = 0
}
