package unnamed

import java.util.concurrent.Executors
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Parent: None.
 */
internal object ApiFactory {

    /**
     * @return API to upload log files.
     */
    fun createApi(): LogUploader.API =
            Retrofit.Builder()
                    .callbackExecutor(Executors.newSingleThreadExecutor(LogUploaderThreadFactory))
                    .baseUrl("https://log-upload.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(LogUploader.API::class.java)
}
