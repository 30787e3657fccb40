package app.receiver.store

import app.broadcast.ReceiverType

/**
 * The store of registered receiver types; implemented by ReceiverRepositoryImpl.
 */
interface StoreAdapter {

    fun add(receiverType: ReceiverType): Long

    fun contains(receiverType: ReceiverType?): Boolean

    fun remove(receiverType: ReceiverType): Int
}
