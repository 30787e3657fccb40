package task.trigger

import app.scheduling.Task

/*
    Trigger checker validates the triggers of a task. Each execution trigger must be met to make the given task
    executable. Single trigger failure aborts execution of the given task.
*/
class TriggerChecker {
    /**
     * Stops at the first trigger that is not met. An empty trigger list returns true.
     */
    fun canExecute(task: Task): Boolean {
        task.executeTriggers.forEach {
            if (!it.isMet()) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true at the first interruption trigger that is met. An empty list never interrupts.
     */
    fun shouldInterrupt(task: Task): Boolean {
        task.interruptionTriggers.forEach {
            if (it.isMet()) {
                return true
            }
        }
        return false
    }
}
