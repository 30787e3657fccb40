package app.jobs.core

/**
 * What a job tells the task it runs for. Job holds its observer as this type.
 */
interface TaskContract {

    fun handleResult(id: String, result: JobResult)

    fun onJobComplete(jobId: String, jobResult: JobResult?)

    fun onJobError(jobId: String, errorMsg: String)
}
