/*
 * Chooses the zip code initializer and validator from a language code.
 */
package unnamed

import unnamed.AppData.LanguageCode2 as LanguageCode

object ZipCodeFactory {

	/**
	 * Canadian English or French gives the Ca variant, IE or GB English gives the Eu variant, and
	 * any other value, including unknown ones, falls back to Na. Keep this mapping the same as in
	 * createValidator so the field limits and the validation agree.
	 */
	fun createInitializer(language: String): ZipCodeInitializer {
		return if (language == LanguageCode.ENGLISH_CA.language || language == LanguageCode.FRENCH_CA.language)
			CaZipCodeInitializer()
		else if (language == LanguageCode.ENGLISH_IE.language || language == LanguageCode.ENGLISH_GB.language)
			EuZipCodeInitializer()
		else NaZipCodeInitializer()
	}

	fun createValidator(language: String): ZipCodeValidator {
		return if (language == LanguageCode.ENGLISH_CA.language || language == LanguageCode.FRENCH_CA.language)
			CaZipCodeValidator()
		else if (language == LanguageCode.ENGLISH_IE.language || language == LanguageCode.ENGLISH_GB.language)
			EuZipCodeValidator()
		else NaZipCodeValidator()
	}
}
