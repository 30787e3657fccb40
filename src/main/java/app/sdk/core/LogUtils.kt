package app.sdk.core

import android.util.Log

object LogUtils {
    private const val TAG = "DataCollector"

    /**
     * Writes [message] to the debug log and, when given, hands it to [consumer] as well.
     */
    @JvmStatic
    fun logDebugMessage(consumer: ((String) -> Unit)?, message: String) {
        Log.d(TAG, message)
        consumer?.invoke(message)
    }
}
