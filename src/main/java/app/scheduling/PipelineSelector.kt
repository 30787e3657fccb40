package app.scheduling

import app.receiver.store.BootTimeTracker

/**
 * Chooses the pipeline of a task that runs later: the short one, which waits in this process, when
 * its time is at most [shortPipelineWindowInMillis] away, the long one otherwise.
 */
class PipelineSelector(
    private val dateTimeRepository: BootTimeTracker,
    private val shortPipelineWindowInMillis: Long = 60_000L,
) {

    fun useShortPipeline(task: Task): Boolean =
        task.schedule.scheduleExecutionTime - dateTimeRepository.currentTime <= shortPipelineWindowInMillis
}
