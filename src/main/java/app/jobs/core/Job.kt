package app.jobs.core

import app.receiver.store.BootTimeTracker

abstract class Job(private val dateTimeRepository: BootTimeTracker) {

    enum class JobState {
        READY, STARTED, STOPPED, FINISHED, ERROR
    }

    /**
     * -1 marks an unread time. The first get stores dateTimeRepository.currentTime, and every
     * later get returns that same value.
     */
    var cachedTime: Long = -1
        get() {
            if (field == -1L) {
                field = dateTimeRepository.currentTime
            }
            return field
        }
        private set

    private var startTime: Long = -1

    /**
     * Set only by start(), so reading it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var taskName: String
        private set
    private var jobGroup: String? = null

    var state = JobState.READY

    open var observer: TaskContract? = null

    abstract val id: String

    /**
     * Runs the job for the task with [taskId] and [taskName], and tells the observer of its result
     * or error. [dataEndpoint] is where the task's results go, if it has one.
     */
    abstract fun execute(taskId: Long, taskName: String, dataEndpoint: String?)

    open fun stop() {
        state = JobState.STOPPED
        observer = null
    }

    open fun start(startTime: Long, taskName: String, scheduledName: String?) {
        state = JobState.STARTED
        this.startTime = startTime
        this.taskName = taskName
        jobGroup = scheduledName
    }
}
