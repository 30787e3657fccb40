package app.sdk.core.domain.data.row

/**
 * A stored task, one row of the scheduled or the running tasks table. [id] is the task's id and
 * [name] its name (the column tasks are looked up by), [type] the name of the task's state when it
 * was stored, [state] the run count of its schedule, [lastRun] the time of its last successful run
 * (-1 when it never ran), [defaultRun] the time it is scheduled for, and [data] the task as the
 * task mapper writes it.
 */
data class TaskInfo(
    val id: Long,
    val name: String,
    val type: String,
    val state: Int,
    val lastRun: Long,
    val defaultRun: Long,
    val data: String
)
