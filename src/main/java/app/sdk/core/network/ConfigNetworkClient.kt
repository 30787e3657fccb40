package app.sdk.core.network

/**
 * Downloads a URL and tells its [DownloadListener] of the progress and of the result.
 */
interface ConfigNetworkClient {

    fun download(url: String, requestProperties: Map<String, String>)

    interface DownloadListener {
        fun onDownloadProgress(totalBytesDownloaded: Int, bytesDownloadedInThisOnProgressCall: Int)

        fun onDownloadResult(result: DownloadResult)
    }
}
