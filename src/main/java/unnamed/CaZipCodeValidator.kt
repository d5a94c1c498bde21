/*
 * Flags a Canadian zip code entry as too short when it has fewer than 6 characters.
 */
package unnamed

class CaZipCodeValidator : ZipCodeValidator {

	init {
		Logger.debug("Creating Validator CAZipCodeValidator")
	}

	/**
	 * Example: a 5-character entry returns true, and a 6-character entry returns false.
	 */
	override fun isTooShort(zipCodeText: String): Boolean {
		return zipCodeText.length < minLength
	}

	val minLength: Int
		get() = 6
}
