package app.task.data

import app.schedule.Schedule

/**
 * What a long pipeline's alarm or job carries of its task.
 */
data class TaskData(val taskId: Long, val taskName: String, val schedule: Schedule)
