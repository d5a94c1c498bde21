/*
 * Zip code length check whose minimum depends on the language implementation.
 */
package unnamed

interface ZipCodeValidator {

	fun isTooShort(zipCodeText: String): Boolean
}
