@file:JvmName("LocaleUtils")

package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Returns a context whose configuration uses the locale of the given language code.
 */
fun Context.createLocaleContext(languageCode: String): Context {
    Logger.debug("languageCode: $languageCode")
    val configuration = resources.configuration
    // Edits a copy, so only the returned context sees the new locale, not the receiver.
    val newConfiguration = Configuration(configuration)
    newConfiguration.setLocale(Locale(languageCode))
    return createConfigurationContext(newConfiguration)
}
