package app.storage

import app.sdk.core.domain.data.row.TaskInfo
import app.sdk.core.domain.mapping.TaskMapper
import app.sdk.core.domain.model.TaskResult

class DataMapper: TaskMapper<TaskInfo, TaskResult> {

  /**
   * Assumed that the [input] is [TaskInfo] instance already
   */
  override fun map(input: TaskInfo): TaskResult {
    val taskInfo = input as TaskInfo
    val lastRun = taskInfo.lastRun
    return TaskResult(
        taskInfo.id,
        "",
        taskInfo.type,
        if (lastRun > -1) lastRun else taskInfo.defaultRun)
  }
}
