package app.jobs.core

import task.binder.BinderHolder
import task.binder.JobResultBinder

/**
 * Each notify forwards to binderRegistry.callback cast to JobResultBinder. A null callback drops
 * the event silently.
 */
class JobResultProcessor constructor(
    private val binderRegistry: BinderHolder
) {

    fun notifyStarted(jobId: String) {
        (binderRegistry.callback as JobResultBinder?)?.onStarted(jobId)
    }

    /**
     * Maps to onFinished, while notifyCompleted below maps to onResult.
     */
    fun notifyResult(jobId: String, result: JobResult) {
        (binderRegistry.callback as JobResultBinder?)?.onFinished(jobId, result)
    }

    fun notifyCompleted(jobId: String, result: JobResult) {
        (binderRegistry.callback as JobResultBinder?)?.onResult(jobId, result)
    }

    fun notifyInterrupted(jobId: String, error: String) {
        (binderRegistry.callback as JobResultBinder?)?.onError(jobId, error)
    }
}
