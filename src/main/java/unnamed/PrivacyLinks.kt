package unnamed

class PrivacyLinks {
  fun privacyUrl(language: String): String {
    val urlAffixes = when (language) {
      AppData.LanguageCode2.ENGLISH_GB.language -> "uk." to language
      AppData.LanguageCode2.ENGLISH_IE.language -> "ie." to language
      AppData.LanguageCode2.ENGLISH_CA.language -> "ca." to language
      AppData.LanguageCode2.FRENCH_CA.language -> "ca." to language
      else -> "www." to ""
    }
    return buildUrl(urlAffixes)
  }

  private fun buildUrl(pair: Pair<String, String>): String {
    val country = pair.first
    // An empty second element, as the fallback gives, leaves out the locale query entirely.
    val language = if (pair.second.isEmpty()) "" else "?locale=${pair.second}"
    return "https://${country}pos-vendor.example/privacy$language"
  }
}
