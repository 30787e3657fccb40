package app.storage

import app.sdk.core.domain.data.row.JobResultRow
import app.sdk.core.domain.mapping.TaskMapper
import app.sdk.core.domain.model.TaskResult

class ResultMapper: TaskMapper<JobResultRow, TaskResult> {

  /**
   * Assumed that the [input] is JobResultRow instance already
   */
  override fun map(input: JobResultRow): TaskResult {
    // The second field is always "result".
    val resultRow = input as JobResultRow
    return TaskResult(
        resultRow.taskId,
        "result",
        resultRow.jobName,
        resultRow.time)
  }
}
