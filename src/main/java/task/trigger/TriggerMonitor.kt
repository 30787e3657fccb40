/*
 * Holds the single callback TriggerManager attaches to trigger sensors as their listener.
 */
package task.trigger

import app.sensor.SensorBase

class TriggerMonitor {
    var listener: Listener? = null

    interface Listener {
        fun checkTriggers(triggerDataSource: SensorBase)
    }
}
