/*
 * Keeps at most one BroadcastReceiver per ReceiverType in a map that is locked on every access.
 * Registering a type again replaces the earlier receiver, and looking up an absent type returns
 * null.
 */
package app.location

import android.content.BroadcastReceiver
import app.receiver.ReceiverType
import app.receiver.store.BroadcastReceiverStore

class ReceiverRegistry : BroadcastReceiverStore {

    private val receivers = HashMap<ReceiverType, BroadcastReceiver>()

    fun registerReceiver(receiverType: ReceiverType, receiver: BroadcastReceiver) {
        synchronized(receivers) { receivers[receiverType] = receiver }
    }

    fun unregisterReceiver(receiverType: ReceiverType) {
        synchronized(receivers) { receivers.remove(receiverType) }
    }

    fun getReceiver(receiverType: ReceiverType): BroadcastReceiver? {
        synchronized(receivers) { return receivers[receiverType] }
    }
}
