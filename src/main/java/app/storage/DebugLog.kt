package app.storage

import android.util.Log

/**
 * Verbose log lines of the SDK's storage.
 */
object DebugLog {
    private const val TAG = "SdkStorage"

    fun v(message: String) {
        Log.v(TAG, message)
    }
}
