/*
 * Fetches the help-center article list through Retrofit, with Gson turning the JSON into an
 * ArticlePage and the result delivered as an RxJava Observable. Callers use fetchArticles on the
 * companion object.
 */
package unnamed

import com.talnorio.androidclient.talnorio
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

interface HelpService {
    /**
     * This relative path is appended to the base URL that downloader builds.
     */
    @GET("360000074763/articles.json")
    fun listArticles(): Observable<ArticlePage>

    companion object ServiceHolder {
        // Built on each fetchArticles call, on the host that the app's server setting gives.
        private val downloader: HelpService get() =
            Retrofit.Builder()
                    .baseUrl(ServerEnvironment.hostFor(talnorio.getInstance(), "https://support.example/api/v2/help_center/en-us/sections/"))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(HelpService::class.java)

        // The Observable is cold, so the request goes out only when something subscribes to it.
        fun fetchArticles(): Observable<ArticlePage> {
            return downloader.listArticles()
        }
    }
}
