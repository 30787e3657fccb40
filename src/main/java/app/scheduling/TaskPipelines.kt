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
    /**
     * The short pipeline is always notified before the long one, and cancelTask keeps that order.
     */
    fun executeTask(task: Task) {
        shortPipeline.onTaskAdded(task)
        longPipeline.onTaskAdded(task)
    }

    fun cancelTask(task: Task) {
        shortPipeline.onTaskRemoved(task)
        longPipeline.onTaskRemoved(task)
    }
}
