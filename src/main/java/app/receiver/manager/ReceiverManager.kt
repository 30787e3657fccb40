/*
 * Registers and unregisters Android broadcast receivers on the application context. It does this
 * on two paths. The first is a fixed list of receivers, each with a minimum API level, registered
 * and unregistered in bulk through the manager instance that ServiceLocator returns. The second
 * handles per-trigger receivers: a trigger's type is mapped to a receiver type, the factory builds
 * the receiver, and it is registered. That type is then recorded in receiverRepository as present
 * and in broadcastReceiverRepository with its instance, so a later unregisterTrigger can find it.
 */
package app.receiver.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import app.broadcast.CommonReceiver
import app.broadcast.MarshmallowReceiver
import app.broadcast.ReceiverFactory
import app.broadcast.ReceiverIntentProvider
import app.cache.BroadcastReceiverStoreImpl
import app.device.ServiceLocator
import app.mapper.ReceiverTypeMapperBase
import app.receiver.store.BroadcastReceiverStore
import app.receiver.store.StoreAdapter
import task.trigger.Trigger

class ReceiverManager(
        private val context: Context,
        private val factory: ReceiverFactory,
        private val receiverRepository: StoreAdapter,
        private val broadcastReceiverRepository: BroadcastReceiverStore,
        private val receiverTypeMapper: ReceiverTypeMapperBase) {

    /**
     * CommonReceiver has level 0, so it is always registered; MarshmallowReceiver has level 23
     * (M), so it is gated by the SDK checker.
     */
    val receivers = listOf(ReceiverEntry(CommonReceiver(factory), 0),
            ReceiverEntry(MarshmallowReceiver(factory), Build.VERSION_CODES.M))

    class ReceiverEntry(val receiver: BroadcastReceiver, val minSdk: Int)

    fun registerReceivers() {
        val receiverManager = ServiceLocator.receiverManager()
        for (entry in receiverManager.receivers) {
            // Receivers that need API 23 are only registered when the checker allows it
            if (entry.minSdk >= Build.VERSION_CODES.M) {
                if (ServiceLocator.sdkChecker().isMarshmallowOrLater()) {
                    receiverManager.registerReceiver(entry.receiver)
                }
                // Skips the unconditional call below, so a gated receiver is never registered on
                // an older device nor registered twice.
                continue
            }
            receiverManager.registerReceiver(entry.receiver)
        }
    }

    /**
     * Every entry is unregistered, including gated ones that were never registered; the exception
     * that causes is swallowed by unregisterReceiver.
     */
    fun unregisterReceivers() {
        val receiverManager = ServiceLocator.receiverManager()
        for (entry in receiverManager.receivers) {
            receiverManager.unregisterReceiver(entry.receiver)
        }
    }

    /**
     * Locks the same object as registerTrigger, so the contains, register or unregister, and
     * record steps of the two methods never interleave.
     */
    fun unregisterTrigger(trigger: Trigger) {
        synchronized(receiverRepository) {
            val receiverType = receiverTypeMapper.map(trigger.getTriggerType())
            if (receiverType != null) {
                if (receiverRepository.contains(receiverType)) {
                    // The interface declares no members, so this cast throws ClassCastException
                    // for any other implementation.
                    val receiverToUnregister = (broadcastReceiverRepository as BroadcastReceiverStoreImpl).getReceiver(receiverType)
                    if (receiverToUnregister != null) {
                        (broadcastReceiverRepository as BroadcastReceiverStoreImpl).unregisterReceiver(receiverType)
                        unregisterReceiver(receiverToUnregister)
                    }
                    // The record is removed even when no stored instance was found, so a later
                    // registerTrigger can create a fresh receiver.
                    receiverRepository.remove(receiverType)
                }
            }
        }
    }

    fun registerTrigger(trigger: Trigger) {
        synchronized(receiverRepository) {
            val receiverType = receiverTypeMapper.map(trigger.getTriggerType())
            // A type that is already recorded is skipped, so two triggers with the same type share
            // one receiver.
            if (receiverType != null && !receiverRepository.contains(receiverType)) {
                val broadcastReceiver = factory.create(receiverType)
                registerReceiver(broadcastReceiver)
                receiverRepository.add(receiverType)
                (broadcastReceiverRepository as BroadcastReceiverStoreImpl).registerReceiver(receiverType, broadcastReceiver)
            }
        }
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        try {
            context.applicationContext.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // The receiver was not registered
        }
    }

    fun registerReceiver(receiver: BroadcastReceiver) {
        // This cast sits outside the try, so a receiver that does not implement
        // ReceiverIntentProvider throws ClassCastException to the caller.
        val intentProvider = receiver as ReceiverIntentProvider
        try {
            context.applicationContext.registerReceiver(receiver, intentProvider.intentFilter())
        } catch (e: IllegalArgumentException) {
            // The receiver could not be registered
        }
    }

}
