package app.broadcast

import android.content.IntentFilter

/**
 * The filter a receiver is registered with.
 */
interface ReceiverIntentProvider {
    fun intentFilter(): IntentFilter
}
