package app.device

import app.receiver.manager.ReceiverManager

/**
 * The device-state monitoring of a session: the broadcast receivers that tell the trigger sources
 * of changes.
 */
class MonitoringService(private val receiverManager: ReceiverManager) {

    fun start() {
        receiverManager.registerReceivers()
    }

    fun stop() {
        receiverManager.unregisterReceivers()
    }
}
