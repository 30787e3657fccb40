/*
 * Plain holder that carries a boot-time tracker, a network connectivity monitor and a
 * power-connected trigger together.
 */
package app.scheduling

import app.location.NetworkConnectivityMonitor
import app.receiver.store.BootTimeTracker
import task.trigger.Trigger

class TriggerBundle(
    val dateTimeRepository: BootTimeTracker,
    val wifiConnectedStateTriggerDataSource: NetworkConnectivityMonitor,
    val powerConnectedTrigger: Trigger,
)
