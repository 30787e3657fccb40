package app.sdk.core.network

/**
 * The end of a download: the body of a 200 reply, a 304 reply, no connection, or anything else.
 */
sealed class DownloadResult {
    class Success(val body: ByteArray) : DownloadResult()

    object NotModified : DownloadResult()

    object ConnectionError : DownloadResult()

    class UnknownError(val error: String) : DownloadResult()
}
