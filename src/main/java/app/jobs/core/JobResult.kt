package app.jobs.core

import org.json.JSONException

interface JobResult {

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
}
