package app.scheduling

/**
 * Told once, with the task id, when the task it was scheduled with has finished.
 */
fun interface TimeoutListener {

    fun onTimeout(taskId: Long)
}
