/*
 * Relays job lifecycle events to whatever JobResultCallback the BinderHolder holds, reading the
 * callback on every call so a replaced callback is used from then on.
 */
package app.jobs.core

import task.binder.BinderHolder

/**
 * Each notify forwards to binderRegistry.callback. A null callback drops the event silently.
 */
class JobResultProcessor constructor(
    private val binderRegistry: BinderHolder
) {

    fun notifyStarted(jobId: String) {
        binderRegistry.callback?.onStarted(jobId)
    }

    /**
     * Maps to onFinished, while notifyCompleted maps to onResult.
     */
    fun notifyResult(jobId: String, result: JobResult) {
        binderRegistry.callback?.onFinished(jobId, result)
    }

    fun notifyCompleted(jobId: String, result: JobResult) {
        binderRegistry.callback?.onResult(jobId, result)
    }

    fun notifyInterrupted(jobId: String, error: String) {
        binderRegistry.callback?.onError(jobId, error)
    }
}
