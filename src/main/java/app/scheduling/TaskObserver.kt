package app.scheduling

import app.jobs.core.JobResultProcessor

/**
 * Hears when a task finishes; tasks of manual execution also report through its processor.
 */
interface TaskObserver {

    val jobResultProcessor: JobResultProcessor

    fun onTaskFinished(task: Task, success: Boolean = false)
}
