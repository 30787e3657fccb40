package app.scheduling

/**
 * A pipeline that runs tasks.
 */
interface TaskCallback {

    /**
     * Stops the task if it has started, and cancels what is pending for it.
     */
    fun onTaskAdded(task: Task)

    /**
     * Forgets what is pending for the task.
     */
    fun onTaskRemoved(task: Task)

    /**
     * Runs the task at its schedule's time, or at once when [retry] is true.
     */
    fun onTaskRetry(task: Task, delay: Int, retry: Boolean)
}
