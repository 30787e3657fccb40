package app.receiver.store

import app.receiver.model.TaskResult

/**
 * The states of the stored tasks and job results; implemented by JobStatusRepository.
 */
interface StoreValidator {

    fun getTaskStates(): List<TaskResult>
}
