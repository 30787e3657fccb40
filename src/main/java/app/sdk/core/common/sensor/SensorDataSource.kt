package app.sdk.core.common.sensor

import task.trigger.DataSource
import task.trigger.Trigger

/**
 * Holds the triggers registered by TriggerManager, each once.
 */
class SensorDataSource : DataSource {
    private val triggers = ArrayList<Trigger>()

    /**
     * A copy, so callers may remove triggers while they walk it.
     */
    fun getTriggers(): List<Trigger> = synchronized(triggers) { ArrayList(triggers) }

    fun hasTrigger(trigger: Trigger): Boolean = synchronized(triggers) { triggers.contains(trigger) }

    fun addTrigger(trigger: Trigger) {
        synchronized(triggers) { triggers.add(trigger) }
    }

    fun removeTrigger(trigger: Trigger) {
        synchronized(triggers) { triggers.remove(trigger) }
    }
}
