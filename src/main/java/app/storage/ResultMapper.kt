/*
 * Maps a job result row to a TaskResult, taking the task id, job name and time straight from the
 * row.
 */
package app.storage

import app.sdk.core.domain.data.row.JobResultRow
import app.sdk.core.domain.mapping.TaskMapper
import app.sdk.core.domain.model.TaskResult

class ResultMapper: TaskMapper<JobResultRow, TaskResult> {

  override fun map(input: JobResultRow): TaskResult {
    // The second field is always "result".
    return TaskResult(
        input.taskId,
        "result",
        input.jobName,
        input.time)
  }
}
