package app.jobs.core

/**
 * A job result held as plain values.
 */
data class JobResultData(
    override val taskId: Long,
    override val name: String,
    override val time: Long,
    override val count: Long,
    override val data: String,
    override val payload: String,
    override val extra: String,
) : JobResult
