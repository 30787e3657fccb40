package app.scheduling

/**
 * A pipeline that runs tasks.
 */
interface TaskCallback {

    /**
     * Stops the task if it has started, and cancels what is pending for it.
     */
    fun stop(task: Task)

    /**
     * Forgets what is pending for the task.
     */
    fun unschedule(task: Task)

    /**
     * Runs the task at its schedule's time, or at once when [ignoreDelay] is true.
     */
    fun execute(task: Task, executionCount: Int, ignoreDelay: Boolean)
}
