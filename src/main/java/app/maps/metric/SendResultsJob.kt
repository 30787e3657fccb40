package app.maps.metric

import app.jobs.core.Job
import app.jobs.core.JobResultData
import app.receiver.store.BootTimeTracker
import app.receiver.store.StoreContract
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the saved job results to the task's data endpoint as one JSON array, clears them, and
 * completes with its own result: how many results went to which endpoint. A task without an
 * endpoint, or a post that fails, ends in an error and keeps the results.
 */
class SendResultsJob(
    dateTimeRepository: BootTimeTracker,
    private val jobResultRepository: StoreContract,
) : Job(dateTimeRepository) {

    override val id = JobType.SEND_RESULTS.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        val results = jobResultRepository.getAll()
        val body = JSONArray(results.map { JSONObject(it.serialize()) }).toString()
        try {
            requireNotNull(dataEndpoint) { "[$taskName:$taskId] has no data endpoint" }
            if (results.isNotEmpty()) {
                post(dataEndpoint, body)
            }
        } catch (e: Exception) {
            state = JobState.ERROR
            observer?.onJobError(id, e.toString())
            return
        }
        jobResultRepository.clear()
        state = JobState.FINISHED
        observer?.onJobComplete(
            id, JobResultData(taskId, id, cachedTime, results.size.toLong(), dataEndpoint, body, ""))
    }

    private fun post(endpoint: String, body: String) {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("POST to $endpoint answered $code")
            }
        } finally {
            connection.disconnect()
        }
    }
}
