/*
 * Keeps one splash image file for the CFD display and records in merchant preferences which URL it
 * came from. A repeated URL shows the splash immediately. A new URL is downloaded first, and it is
 * stored only inside the download callback, just before the splash is shown. The filename constant
 * doubles as the preference key.
 */
package unnamed

import android.content.SharedPreferences
import com.talnorio.androidclient.model.cfd.CFDDownloader
import com.talnorio.androidclient.model.cfd.CFDFactory
import com.talnorio.androidclient.talnorio
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SplashImageCache {

    private const val CFD_SPLASH_FILENAME = "cfdSplash.png"

    fun cacheSplashImage(url : String){
        val merchantPreferences = AppData.getMerchantPrefs()
        merchantPreferences.getString(CFD_SPLASH_FILENAME, "").run {
            if(this == url){
                CFDFactory.CFD().showSplash()
            } else {
                CFDDownloader().getImage(url, CFD_SPLASH_FILENAME){
                    storeSplashUrl(merchantPreferences, url)
                    CFDFactory.CFD().showSplash()
                }
            }
        }
    }

    private fun storeSplashUrl(preferences : SharedPreferences, url : String){
        preferences.edit().apply(){
            putString(CFD_SPLASH_FILENAME, url)
            // Inside this scope apply() belongs to the editor, so the write is queued
            // asynchronously.
            apply()
        }
    }

    fun clearSplashCache(){
        CFDFactory.CFD().clearSplash()
        // The preference reset and file deletion run later on a background coroutine, after the
        // display has already been cleared.
        GlobalScope.launch {
            storeSplashUrl(AppData.getMerchantPrefs(), "")
            talnorio.getInstance().deleteFile(CFD_SPLASH_FILENAME)
        }
    }
}
