package app.jobs.core

/**
 * Generic over the result type; hears of the jobs a task runs, by job id.
 */
interface JobResultCallback<Result : JobResult> {

    fun onStarted(jobId: String)

    fun onFinished(jobId: String, result: Result)

    fun onResult(id: String, result: Result)

    fun onError(jobId: String, error: String)
}
