/*
 * Groups the short and long task pipelines with the decision, storage and selection helpers.
 * Stopping or cancelling a task is sent to both pipelines, the short one first.
 */
package app.scheduling

import app.receiver.store.TaskStoreContract

/**
 * Passes tasks to both the short and the long pipeline.
 */
class TaskPipelines(
    val shortPipeline: TaskCallback,
    val longPipeline: TaskCallback,
    val executionChecker: ExecutionDecider,
    val taskRepository: TaskStoreContract,
    val pipelineSelector: PipelineSelector,
) {
    fun stopTask(task: Task) {
        shortPipeline.stop(task)
        longPipeline.stop(task)
    }

    fun cancelTask(task: Task) {
        shortPipeline.unschedule(task)
        longPipeline.unschedule(task)
    }
}
