/*
 * Gets presigned URLs for a menu item's stored resources from the server, then uses them to
 * download JSON (table config, terminal data) or to upload bytes. Every request goes through
 * fetch, which shares one presigned-URL response between the caller and a side observer that
 * stores GET thumbnail URLs in SharedPreferences under their resource key. fetchThumbnail reads
 * that store first, so initPreferences must have run, and its IO coroutine must have finished,
 * before any thumbnail call. Results reach callers either through RxJava Observers or through
 * Result callbacks.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.talnorio.androidclient.model.table.RoomResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * singleton fetching and uploading merchant resources through presigned URLs
 *
 */
object MerchantImageRepository {

    /**
     * Assigned later on an IO coroutine; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Returns at once. The preferences are assigned after this returns, so a call made right after
     * it can still find them unset.
     */
    fun initPreferences(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            preferences = context.getSharedPreferences("Images", Context.MODE_PRIVATE)!!
        }
    }

    /**
     * Made from the primary client of the moment, so that it follows a change of server.
     */
    private val merchantResourceService
        get() = ApiClient.getPrimaryClient()
            .newBuilder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(MerchantResourceService::class.java)

    /**
     * A missing key yields null, which sends fetchThumbnail to the network; a hit builds a fresh
     * SignedUrlResponse with only signedUrl set.
     */
    private fun readCached(key: String) =
        preferences.getString(key, null)?.let { SignedUrlResponse().apply { signedUrl = it } }

    /**
     * Stores under resourceKey, and only for requests flagged isCache; the edit is applied
     * asynchronously.
     */
    private fun cacheResponse(request: GetPreSignedS3UrlRequest, response: SignedUrlResponse) {
        if (request.isCache)
            preferences.edit { putString(request.resourceKey, response.signedUrl) }
    }

    /**
     * Every upload is labelled application/json, including the raw bytes passed to uploadFile.
     */
    private fun ByteArray.toRequestBody() =
        RequestBody.create(MediaType.parse("application/json"), this)

    /**
     * For md5 "abc" the key is "abc/thumbnail". A cache hit only calls onNext, with no onSubscribe
     * or onComplete.
     */
    fun fetchThumbnail(
        menuItemId: Long,
        md5: String,
        observer: Observer<SignedUrlResponse>,
    ) = "$md5/thumbnail".let { key ->
        when (val cached = readCached(key)) {
            // isCache = true makes fetch store the returned URL, so the next call for the same md5
            // skips the network.
            null -> fetch(
                request = GetPreSignedS3UrlRequest(menuItemId, "menu_item_img", key, "GET", isCache = true),
                observer = observer,
            )
            else -> observer.onNext(cached)
        }
    }

    fun uploadFile(
        menuItemId: Long,
        folder: String,
        file: String,
        byteArray: ByteArray,
        callback: (Result<Boolean>) -> Unit,
    ) {
        // isCache is false here, so upload URLs are never stored.
        upload(
            GetPreSignedS3UrlRequest(menuItemId, folder, file, "PUT", false),
            byteArray,
            callback
        )
    }

    fun fetchConfig(
        menuItemId: Long,
        adateHeader: String? = null,
        observer: Observer<RoomResponse>
    ) {
        // Two requests run in turn: one for the presigned URL, then a GET of that URL. A null
        // adateHeader is sent as "0".
        fetchUrl(GetPreSignedS3UrlRequest(menuItemId, "table_layout", "config_default.json", "GET", false)) { result ->
            if (result.isSuccess)
                // isSuccess guarantees getOrNull has a value. The observer receives the parsed
                // RoomResponse or the error from the second request.
                merchantResourceService.getConfig(adateHeader ?: "0", result.getOrNull()!!).subscribe(observer)
            else observer.onError(result.exceptionOrNull()!!)
        }
    }

    /**
     * Serializes the layout and writes it to the same table_layout/config_default.json path that
     * fetchConfig reads.
     */
    fun uploadConfig(menuItemId: Long, roomResponse: RoomResponse, callback: (Result<Boolean>) -> Unit) =
        uploadFile(menuItemId, "table_layout", "config_default.json", roomResponse.toByteArray(), callback)

    /**
     * Reduces fetch's Observer to a single Result callback. If the response stream completes
     * without an item, the callback is never called.
     */
    fun fetchUrl(
        request: GetPreSignedS3UrlRequest,
        resultCallback: (Result<String>) -> Unit
    ) = fetch(request, object : Observer<SignedUrlResponse> {
        override fun onNext(result: SignedUrlResponse) {
            resultCallback(Result.success(result.signedUrl))
        }

        override fun onError(e: Throwable) {
            resultCallback(Result.failure(e))
        }

        override fun onComplete() {}

        override fun onSubscribe(d: Disposable) {}
    })

    /**
     * @param menuItemId                Id sent with the presigned URL request
     * @param terminalDataFolder        Terminal data folder name
     * @param terminalDataFilename      Terminal data filename in the folder
     * @param adateHeader               If-Modified-Since header value, "0" when null
     * @param observer                  A callback object
     */
    fun fetchTerminalData(
        menuItemId: Long,
        terminalDataFolder: String,
        terminalDataFilename: String,
        adateHeader: String?,
        observer: Observer<Any>
    ) = fetchUrl(
        GetPreSignedS3UrlRequest(menuItemId, terminalDataFolder, terminalDataFilename, "GET", false)
    ) { result ->
        if (result.isSuccess)
            // Same two-step pattern as fetchConfig, except that the body is delivered untyped as
            // Any.
            merchantResourceService.getTerminalData(adateHeader ?: "0", result.getOrNull()!!).subscribe(observer)
        else observer.onError(result.exceptionOrNull()!!)
    }

    // both observers are subscribed before connecting, so the caching observer sees the same response
    private fun fetch(
        request: GetPreSignedS3UrlRequest,
        observer: Observer<SignedUrlResponse>,
    ) {
        // Both observers get the same single HTTP response. The caching observer only logs errors;
        // the caller's observer receives them separately.
        merchantResourceService.getPresignedUrl(request).publish().also { call ->
            call.subscribe(object : Observer<SignedUrlResponse> {
                override fun onNext(response: SignedUrlResponse) {
                    if (request.isCache) cacheResponse(request, response)
                }

                override fun onError(e: Throwable) {
                    Logger.warn(e.toString())
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}
            })
            call.subscribe(observer)
        }.connect()
    }

    private fun upload(
        request: GetPreSignedS3UrlRequest,
        file: ByteArray,
        callback: (Result<Boolean>) -> Unit,
    ) {
        // If the presigned-URL response is not OK, the callback fails with its errorMessage and no
        // PUT is attempted.
        fetch(request, object : Observer<SignedUrlResponse> {
            override fun onNext(result: SignedUrlResponse) {
                when(result.isResponseOK) {
                    true -> uploadSigned(result.signedUrl, file.toRequestBody(), callback)
                    else -> callback(Result.failure(Exception(result.errorMessage())))
                }
            }

            override fun onError(e: Throwable) {
                Logger.warn(e.toString())
                callback(Result.failure(e))
            }

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}
        })
    }

    private fun uploadSigned(signedUrl: String, file: RequestBody, callback: (Result<Boolean>) -> Unit) {
        // execute blocks the thread on which the presigned URL is delivered.
        merchantResourceService.putFile(signedUrl, file).execute().let {
            when {
                !it.isSuccessful -> callback(Result.failure(Exception("connection error")))
                else -> callback(Result.success(true))
            }
            // The body is closed after the callback so the connection is released.
            it.body()?.close()
        }
    }

    /**
     * Retrofit service for the merchant resource endpoints
     *
     */
    private interface MerchantResourceService {
        @POST("/manageresource/getpresigneds3url")
        fun getPresignedUrl(@Body getPreSignedS3Url: GetPreSignedS3UrlRequest): Observable<SignedUrlResponse>

        @PUT
        fun putFile(@Url url: String, @Body file: RequestBody): Call<ResponseBody>

        /**
         * The If-Modified-Since value is sent exactly as given.
         */
        @GET
        fun getConfig(@Header("If-Modified-Since") adateHeader: String, @Url url: String): Observable<RoomResponse>

        @GET
        fun getTerminalData(@Header("If-Modified-Since") adateHeader: String, @Url url: String): Observable<Any>

    }

}
