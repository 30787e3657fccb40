package app.sensor

import task.trigger.TriggerMonitor

/**
 * The base of every trigger data source. It holds the one listener that TriggerManager sets, and
 * tells it of each change, so the change reaches the scheduler's checkTriggers.
 */
abstract class SensorBase {
    private var listener: TriggerMonitor.Listener? = null

    open fun getListener(): TriggerMonitor.Listener? = listener

    open fun setListener(listener: TriggerMonitor.Listener?) {
        this.listener = listener
    }

    /**
     * With no listener set the change reaches no one.
     */
    fun notifyDataSource() {
        getListener()?.checkTriggers(this)
    }

    fun requestUpdate() = notifyDataSource()
}
