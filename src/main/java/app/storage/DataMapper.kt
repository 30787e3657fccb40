/*
 * Converts a stored task row into a TaskResult, using the row's default run when no last run is
 * recorded.
 */
package app.storage

import app.sdk.core.domain.data.row.TaskInfo
import app.sdk.core.domain.mapping.TaskMapper
import app.sdk.core.domain.model.TaskResult

class DataMapper: TaskMapper<TaskInfo, TaskResult> {

  override fun map(input: TaskInfo): TaskResult {
    val lastRun = input.lastRun
    return TaskResult(
        input.id,
        "",
        input.type,
        if (lastRun > -1) lastRun else input.defaultRun)
  }
}
