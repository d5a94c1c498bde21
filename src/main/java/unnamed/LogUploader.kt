package unnamed

import java.io.File
import java.io.IOException
import java.util.LinkedList
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * Parent: None.
 */
object LogUploader {

    /**
     * Holds file paths. The head is the file being uploaded and is removed only after its upload
     * gets a response.
     */
    private val queue: LinkedList<String> = LinkedList()
    private val logClient: API by lazy { ApiFactory.createApi() }
    private val uploadCallback = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // An empty queue here is treated as a failure, which logs and calls uploadNext, and
            // that then stops.
            if (queue.isEmpty()) {
                onFailure(call, IllegalStateException())
            } else {
                val logFile = File(queue.poll())
                logFile.delete()
                logAndContinue("Finished uploading ${logFile.name}")
            }
        }

        // The head stays queued, so uploadNext sends the same file again.
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            logAndContinue(if (queue.isEmpty()) "Error uploading: Queue is empty."
            else "Error uploading: ${File(queue.peek()).name} - retry $t")
        }

        private fun logAndContinue(throwable: String) {
            Logger.debug(throwable)
            uploadNext()
        }
    }

    fun upload(merchantId: String, currentSessionId: String, path: String) {
        Logger.debug("uploadQueue starting")
        fillQueue(merchantId, currentSessionId, path)
        uploadNext()
    }

    private fun fillQueue(merchantId: String, currentSessionId: String, path: String) {
        // Clearing drops paths left over from an earlier call, so the queue restarts.
        queue.clear()
        // listFiles returns null when path is not a readable directory; the queue then stays
        // empty.
        listLogFiles(path, merchantId, currentSessionId)?.forEach { queue.offer(it.path) }
    }

    @JvmOverloads
    fun listLogFiles(path: String, merchantId: String, currentSessionId: String = "-1"): Array<File>?{
        return File(path).listFiles(LogFileFilter(currentSessionId, merchantId))
    }

    /**
     * Accepts .log paths unless they contain both ids, so the current session's file is skipped.
     */
    internal fun matchesLogName(path: String, sessionId: String, merchantId: String): Boolean =
            (!path.contains(merchantId) || !path.contains(sessionId)) && path.contains(".log")

    private fun uploadNext() {
        if (queue.isEmpty()) {
            Logger.debug("No more logs to upload")
        } else {
            val peek = queue.peek()
            val logFile = File(peek)
            val fileName = logFile.name
            // "42_abc.log" splits into merchant "42" and session "abc.log"; a three-part name
            // rejoins parts 1 and 2.
            val split = fileName.split("_")
            try {
                val err = logFile.readBytes()
                val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), err)
                Logger.debug("Uploading ${logFile.name}")
                // encoded = true puts the path segments in as-is, without percent-encoding.
                logClient.uploadLog(split[0], if (split.size == 2) split[1] else "${split[1]}_${split[2]}", requestBody)
                        .enqueue(uploadCallback)
            } catch (e: IOException) {
                Logger.errorThrowable(e)
            } catch (e: OutOfMemoryError) {
                Logger.error("File $split is too large, deleting it.")
                Logger.errorThrowable(e)
                logFile.delete()
                queue.poll()
                uploadNext()
            }
        }
    }

    interface API {
        @PUT("{merchant_id}/{session_id}")
        fun uploadLog(@Path(value = "merchant_id", encoded = true) merchantId: String,
                      @Path(value = "session_id", encoded = true) sessionId: String,
                      @Body body: RequestBody): Call<ResponseBody>
    }
}
