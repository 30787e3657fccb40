/*
 * Keeps the sensor data source, the receiver registry and the sensors' listeners in step with the
 * tasks that use each trigger. Task registration adds missing triggers to both and attaches the
 * monitor's listener; task unregistration removes a trigger only when the task store shows one
 * task left using it. All work runs under a lock on dataSource, and both dataSource and
 * taskRepository are cast to SensorDataSource and TaskStore, so other types fail with
 * ClassCastException.
 */
package task.trigger

import app.sdk.core.common.sensor.SensorDataSource
import app.receiver.manager.ReceiverManager
import app.scheduling.Task
import app.receiver.store.TaskStore
import app.receiver.store.TaskStoreContract

/**
 * Responsible for managing registration and activation of triggers: registering and unregistering
 * triggers with the data source and the receiver registry.
 */
class TriggerManager(
    val dataSource: DataSource,
    /*
    Trigger monitor holds the listener that is set on the triggers' data sources.
    */
    val triggerMonitor: TriggerMonitor,
    val receiverRegistry: ReceiverManager,
    val taskRepository: TaskStoreContract
) {
    fun registerTask(task: Task) {
        registerTriggers(task.executeTriggers, true)
        registerTriggers(task.interruptionTriggers, true)
    }

    /**
     * Not forced: with two stored tasks matching a trigger the count is 2 and it stays; at 1 it is
     * removed, and at 0 it also stays.
     */
    fun unregisterTask(task: Task) {
        unregisterTriggers(task.executeTriggers, false)
        unregisterTriggers(task.interruptionTriggers, false)
    }

    fun unregisterAllTriggers() {
        synchronized(dataSource) {
            // Forced, so every trigger the source holds is removed regardless of task count.
            unregisterTriggers((dataSource as SensorDataSource).getTriggers(), true)
        }
    }

    fun registerAllTriggers() {
        synchronized(dataSource) {
            // Iterates a copy of the source's triggers; not forced, so only missing listeners are
            // attached.
            val availableEvents = ArrayList<Trigger>()
            availableEvents.addAll((dataSource as SensorDataSource).getTriggers())
            registerTriggers(availableEvents, false)
        }
    }

    fun rebindAllTriggers() {
        synchronized(dataSource) {
            registerTriggers((dataSource as SensorDataSource).getTriggers(), false)
        }
    }

    fun unregisterTriggers(sensorDataEvents: List<Trigger>, force: Boolean) {
        synchronized(dataSource) {
            for (event in sensorDataEvents) {
                var taskCount = with(taskRepository as TaskStore) {
                    0 + getRunningTasks().countMatchingConstraints(event) + getScheduledTasks().countMatchingConstraints(event)
                }
                // Unregister only when a single task still uses the trigger, unless forced
                if (taskCount == 1 || force) {
                    (dataSource as SensorDataSource).removeTrigger(event)
                    receiverRegistry.unregisterTrigger(event)
                    event.dataSource.setListener(null)
                }
            }
        }
    }

    fun registerTriggers(availableEvents: List<Trigger>, isForced: Boolean) {
        synchronized(dataSource) {
            for (event in availableEvents) {
                if (isForced) {
                    if (!(dataSource as SensorDataSource).hasTrigger(event)) {
                        (dataSource as SensorDataSource).addTrigger(event)
                        receiverRegistry.registerTrigger(event)
                    }
                }
                // An existing listener is kept, not replaced.
                if (event.dataSource.getListener() == null) {
                    event.dataSource.setListener(triggerMonitor.listener)
                }
            }
        }
    }
}
