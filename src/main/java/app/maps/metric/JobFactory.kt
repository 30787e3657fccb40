package app.maps.metric

import app.jobs.core.Job
import app.receiver.store.BootTimeTracker
import app.receiver.store.StoreContract

/**
 * Makes a new job for each run of a task.
 */
class JobFactory(
    private val dateTimeRepository: BootTimeTracker,
    private val jobResultRepository: StoreContract,
) {

    /**
     * Gives null for a name that is no [JobType].
     */
    fun createJob(name: String): Job? = JobType.entries.find { it.name == name }?.let { createJob(it) }

    fun createJob(type: JobType): Job = when (type) {
        JobType.SEND_RESULTS -> SendResultsJob(dateTimeRepository, jobResultRepository)
    }
}
