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
            // Debug messages are built but not emitted
            arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] Execute: ${it.javaClass.simpleName}"
            if (!it.isMet()) {
                arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] failed matching trigger ${it.javaClass.simpleName} for ${it.getTriggerType()}"
                return false
            }
        }
        arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] Can execute"
        return true
    }

    /**
     * Returns true at the first interruption trigger that is met. An empty list never interrupts.
     */
    fun shouldInterrupt(task: Task): Boolean {
        task.interruptionTriggers.forEach {
            arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] Interrupt: ${it.javaClass.simpleName}"
            if (it.isMet()) {
                arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] Interrupting trigger"
                return true
            }
        }
        arrayOfNulls<Any>(1)[0] = "[${task.taskName}:${task.taskId}] Ignore interruption"
        return false
    }
}
