package app.sdk.core.domain.model

/**
 * The state of one stored row as the binder's clients see it: the task's [id], the table the row
 * came from, its [type] (the task's state, or the name of the job that made a result) and its
 * [time].
 */
data class TaskResult(
    val id: Long,
    val subjectTable: String,
    val type: String,
    val time: Long
)
