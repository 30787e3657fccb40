package app.jobs.core

import org.json.JSONException
import org.json.JSONObject

interface JobResult {

    /**
     * The task that ran the job; results are kept one per task id.
     */
    val taskId: Long

    val time: Long

    val name: String

    val count: Long

    val data: String

    val payload: String

    /**
     * The getter may throw JSONException, declared for Java callers.
     */
    @get:Throws(JSONException::class)
    val extra: String

    /**
     * The result as one JSON object, as it is sent to listeners and to the data endpoint.
     */
    fun serialize(): String = JSONObject()
        .put("task_id", taskId)
        .put("name", name)
        .put("time", time)
        .put("count", count)
        .put("data", data)
        .put("payload", payload)
        .put("extra", extra)
        .toString()
}
