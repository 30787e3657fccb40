package app.jobs.core

/**
 * What a job tells the task it runs for. Job holds its observer as this type and casts it to Task.
 */
interface TaskContract {

    fun handleResult(id: String, result: JobResult)

    fun onJobComplete(uuid: String, jobResult: JobResult?)

    fun onJobError(uuid: String, errorMsg: String)
}
