package task.trigger

import app.sdk.core.common.sensor.SensorBase
import app.sdk.core.common.sensor.TriggerType

abstract class Trigger(val dataSource: SensorBase) {
    abstract fun isMet(): Boolean
    abstract fun getTriggerType(): TriggerType

    /**
     * Uses the enum constant's name, and String.hashCode is defined by Java, so each type gives
     * the same value on every run.
     */
    fun typeHash(): Long {
        return getTriggerType().name.hashCode().toLong()
    }

    /**
     * Triggers of one type are equal, so a task read back from storage holds the trigger that was
     * registered for it.
     */
    override fun equals(other: Any?): Boolean = other is Trigger && other.getTriggerType() == getTriggerType()

    override fun hashCode(): Int = getTriggerType().hashCode()
}
