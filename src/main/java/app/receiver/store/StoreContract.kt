package app.receiver.store

import app.receiver.model.JobResult

/**
 * The store of job results; implemented by JobResultRepository.
 */
interface StoreContract {

    fun save(jobResult: JobResult): Long

    fun getAll(): List<JobResult>

    fun clear()
}
