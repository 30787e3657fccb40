package app.storage

import app.sdk.core.domain.data.row.JobResultRow
import app.sdk.core.domain.mapping.TaskMapper
import app.sdk.core.domain.model.TaskResult

class ResultMapper: TaskMapper {

  /**
   * Assumed that the [input] is JobResultRow instance already
   */
  override fun map(input: Any): Any {
    // Any other input type throws ClassCastException. The second field is always "result".
    val resultRow = input as JobResultRow
    return TaskResult(
        resultRow.jobId(),
        "result",
        resultRow.status(),
        resultRow.timestamp())
  }
}
