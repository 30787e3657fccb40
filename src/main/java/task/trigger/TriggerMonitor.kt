package task.trigger

class TriggerMonitor {
    /**
     * Stays null until it is set. registerTriggers then gives null to data sources that have no
     * listener.
     */
    var listener: Listener? = null

    interface Listener
}
