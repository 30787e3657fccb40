package app.sdk.core.domain.data.row

/**
 * A saved job result: [id] is the row's own id (given by the database on insert), [taskId] the
 * task the result belongs to (one row per task), [jobName] the job that made it, [time] when it
 * was made, and [data] the result as the job result mapper writes it.
 */
data class JobResultRow(
    val id: Long,
    val taskId: Long,
    val jobName: String,
    val time: Long,
    val data: String
)
