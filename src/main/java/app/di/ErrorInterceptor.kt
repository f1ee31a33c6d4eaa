/*
 * OkHttp interceptor that turns each non-2xx response into an IOException carrying the server's
 * JSON "message" field. It resends the unchanged request through the same chain up to three times
 * in total before giving up.
 */
package app.di

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class ErrorInterceptor(maxRetry: Int): Interceptor {

    companion object {

        // Reads the error body and returns its "message" field; the body is rebuilt because reading consumes it.
        @JvmStatic
        fun parseErrorMessage(response: Response): String {
            // A missing body and a missing "message" field both yield the same default text; only
            // malformed JSON gives the parse-failure text.
            val body = response.body?.string() ?: return "Unknown error occurred"
            val message = try {
               JSONObject(body).optString("message", "Unknown error occurred")
            } catch (e: Exception) {
                "Unable to parse server error message"
            }
            val restored = body.toResponseBody(response.body?.contentType())
            response.newBuilder().body(restored).build()
            return message
        }


    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Three attempts in total: failures raise attempts to 1, 2, then 3, and the third breaks
        // out of the loop.
        val maxRetry = 3
        var attempts = 0
        var lastError: Exception? = null
        var response: Response? = null

        // An unsuccessful response counts as a failed attempt and is retried.
        while (true) {
            try {
                // Releases the previous failed response before resending; on the first pass it is
                // still null.
                response?.close()
                response = chain.proceed(chain.request())
                if (!response.isSuccessful) {
                    val errorMessage = parseErrorMessage(response)
                    throw IOException(errorMessage)
                }
                return response

            } catch (e: Exception) {
                lastError = e
                // Network exceptions and error statuses count against the same limit.
                if (++attempts >= maxRetry) break
            }
        }
        response?.close()
        // The final exception keeps only the last failure's message.
        throw IOException(lastError.message ?: "We’re experiencing an issue on our end.")
    }

}
