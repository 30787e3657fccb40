/*
 * Models a task that runs a fixed list of jobs and moves through TaskState as the jobs report back
 * through the TaskContract callbacks. Non-null job results build up in memory. When every job is
 * FINISHED, the collected results, except the SEND_RESULTS one, are saved to jobResultRepository,
 * the state becomes COMPLETED and the listener is told. An error or an explicit stop stops all
 * jobs and informs the listener. The listener's jobResultProcessor gets progress notices only for
 * manually executed schedules, except for error interruptions.
 */
package app.scheduling

import app.maps.metric.JobType
import app.receiver.store.StoreContract
import app.schedule.Schedule
import app.scheduling.Task.TaskState.*
import app.jobs.core.Job
import app.jobs.core.JobResult
import app.jobs.core.TaskContract
import task.trigger.Trigger

data class Task(
    val taskId: Long,
    val taskName: String,
    val dataEndpoint: String? = null,
    val executeTriggers: List<Trigger> = mutableListOf(),
    val interruptionTriggers: List<Trigger> = mutableListOf(),
    val schedule: Schedule,
    val jobs: List<Job>,
    val jobResultRepository: StoreContract,
    val initialState: TaskState = READY,
    val savePartialJobsResults: Boolean = false,
) : TaskContract {

    var listener: TaskObserver? = null

    private val jobResults: MutableList<JobResult> = mutableListOf()

    /**
     * The init block overwrites this, so a new task really starts in initialState.
     */
    var state = READY

    init {
        state = initialState
    }

    enum class TaskState {
        WAITING_FOR_TRIGGERS, READY, STARTED, COMPLETED, STOPPED, UNSCHEDULED, ERROR
    }

    fun waitForTriggers() {
        state = WAITING_FOR_TRIGGERS
    }

    /**
     * Saves the collected job results.
     * Skips the [JobType.SEND_RESULTS] job.
     */
    fun saveResults() {
        jobResults.forEach { result ->
            if (result.name != JobType.SEND_RESULTS.name) {
                jobResultRepository.save(result)
            }
        }
    }

    /**
     * Stops all the jobs associated to this task
     */
    fun stop() {
        // Only a running task can be stopped; a call in any other state, including a second call,
        // does nothing.
        if (state != STARTED) {
            return
        }
        state = STOPPED
        jobs.forEach { job -> job.stop() }
        listener?.let {
            it.onTaskFinished(this@Task)

            if (schedule.manualExecution) {
                it.jobResultProcessor.notifyInterrupted(taskName, "Task Interrupted")
            }
        }
    }

    override fun handleResult(id: String, result: JobResult) {
        listener?.let {
            if (schedule.manualExecution) {
                it.jobResultProcessor.notifyResult(id, result)
            }
        }
    }

    override fun onJobComplete(jobId: String, jobResult: JobResult?) {
        jobResult?.let { jobResults.add(it) }

        // Results collected so far are dropped once the send-results job completes
        if (jobId == JobType.SEND_RESULTS.name) {
            // This runs after the add above, so the send-results job's own result is dropped as
            // well.
            jobResults.clear()
        }

        val allFinished = jobs.all {
            it.state == Job.JobState.FINISHED
        }

        // A null result from the last job leaves the state as it is even when all jobs are
        // FINISHED, and an unscheduled task never becomes COMPLETED.
        if (allFinished && state != UNSCHEDULED && jobResult != null) {
            saveResults()

            state = COMPLETED
            listener?.let {
                if (schedule.manualExecution) {
                    it.jobResultProcessor.notifyCompleted(taskName, jobResult)
                }
                it.onTaskFinished(this@Task, true)
            }
        }
    }

    fun unschedule() {
        state = UNSCHEDULED
    }

    override fun onJobError(jobId: String, errorMsg: String) {
        // The state is set whatever it was before, and the interruption notice below is sent even
        // for non-manual schedules, unlike in stop.
        state = ERROR

        listener?.let {
            it.onTaskFinished(this@Task)
            it.jobResultProcessor.notifyInterrupted(taskName, errorMsg)
        }

        if (savePartialJobsResults) {
            saveResults()
        }

        jobs.forEach { job -> job.stop() }
    }
}
