/*
 * Downloads an image through Retrofit with an RxJava2 call adapter and stores it in the app's
 * private files directory. getImage strips the fixed base URL, requests the rest as an encoded
 * path, and on success replaces the named file with the response bytes. completion runs only after
 * the write succeeds, and failures are only logged. getSplashFullPath gives the location of the
 * splash file in that same directory.
 */
package com.talnorio.androidclient.model.cfd

import android.content.Context.MODE_PRIVATE
import com.talnorio.androidclient.talnorio
import java.util.concurrent.Executors
import unnamed.Logger
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class CFDDownloader {

    companion object {

        const val baseUrl = "https://resources.example/menu_item_img/posstaging/"
        const val SPLASH_FILE_NAME = "cfdSplash.png"

        fun getSplashFullPath(): String {
            val app = talnorio.getInstance()
            val fileString = app.filesDir
            return fileString.path+ "/$SPLASH_FILE_NAME"
        }

    }

    interface API {

        @GET("{postfix}")
        fun getImage(@Path(encoded = true, value = "postfix") postfix: String): Observable<ResponseBody>

    }

    /**
     * The client is built once on first use, and the synchronized lazy keeps concurrent first
     * calls from building it twice.
     */
    private val api : API by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .callbackExecutor(Executors.newCachedThreadPool())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(API::class.java)
    }

    fun getImage(url: String, fileName: String, completion: () -> Unit) {
        api.getImage(url.removePrefix(baseUrl))
            .subscribe({
                Logger.debug("Downloaded file!")
                onGetImageDownloadedSuccessfully(it, fileName, completion)
            }, {
                onFailedGetImage(it.toString())
            })
    }

    private fun onGetImageDownloadedSuccessfully(body: ResponseBody, fileName: String, completion: () -> Unit) {
        val app = talnorio.getInstance()
        // Deleting first means that if the write below fails, no earlier copy stays under this
        // name.
        app.deleteFile(fileName)
        try {
            app.openFileOutput(fileName, MODE_PRIVATE).use { fOs -> fOs.write(body.bytes()) }
            completion()
        } catch(e: Exception) {
            Logger.debugThrowable(e)
        }
    }

    private fun onFailedGetImage(message: String) {
        Logger.warn(message)
    }

}
