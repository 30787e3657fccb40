/*
 * Each call makes one request, using the connection's default GET, the given headers and timeoutMs
 * for both connecting and reading. The status is mapped to a DownloadResult, and a 200 body is
 * read fully into memory first.
 */
package app.sdk.data.network

import app.sdk.core.network.ConfigNetworkClient
import app.sdk.core.network.DownloadResult
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads over HttpURLConnection, on the caller's thread, and tells [downloadListener] of each
 * chunk read and of the result.
 */
class HttpClient(private val timeoutMs: Int) : ConfigNetworkClient {
    var downloadListener: ConfigNetworkClient.DownloadListener? = null

    override fun download(url: String, requestProperties: Map<String, String>) {
        val result = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                requestProperties.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                // Reading responseCode sends the request and waits for the reply. Any status other
                // than 200 or 304 becomes UnknownError, for example "HTTP 404 " followed by the
                // server's message.
                when (val code = connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> DownloadResult.Success(readBody(connection))
                    HttpURLConnection.HTTP_NOT_MODIFIED -> DownloadResult.NotModified
                    else -> DownloadResult.UnknownError("HTTP $code ${connection.responseMessage}")
                }
            } finally {
                // Runs even when reading fails, so the connection is released before the result is
                // reported.
                connection.disconnect()
            }
        } catch (e: IOException) {
            // IOException is caught first, and it also covers timeouts and malformed URLs, so
            // these become ConnectionError. Other exceptions become UnknownError, such as the
            // ClassCastException from a non-HTTP URL.
            DownloadResult.ConnectionError
        } catch (e: Exception) {
            DownloadResult.UnknownError(e.toString())
        }
        // The listener is told once per call whatever the outcome; with no listener set, the
        // result is dropped.
        downloadListener?.onDownloadResult(result)
    }

    private fun readBody(connection: HttpURLConnection): ByteArray {
        val body = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        connection.inputStream.use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                body.write(buffer, 0, read)
                // Each call gives the running total and the size of this chunk. With the 8192-byte
                // buffer, reads of 8192 and then 3000 bytes give (8192, 8192) and then (11192,
                // 3000).
                downloadListener?.onDownloadProgress(body.size(), read)
            }
        }
        return body.toByteArray()
    }
}
