package unnamed

import retrofit2.Retrofit
import unnamed.GsonConverterFactory
import retrofit2.http.GET

interface HelpService {
    @GET("360000074763/articles.json")
    fun listArticles(): RxCallAdapter<ArticlePage?>

    companion object ServiceHolder {
        // Built lazily, so the client is created once, on the first fetchArticles call.
        private val downloader by lazy {
            // Retrofit requires the base URL to end with a slash. The relative path in
            // listArticles is appended after "sections/".
            Retrofit.Builder()
                    .baseUrl("https://support.example/api/v2/help_center/en-us/sections/")
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(HelpService::class.java)
        }

        fun fetchArticles(): RxCallAdapter<ArticlePage?> {
            return downloader.listArticles()
        }
    }
}
