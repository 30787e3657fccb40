package app.mapper

import app.jobs.core.JobResult
import app.jobs.core.JobResultData
import app.sdk.core.domain.data.row.JobResultRow
import org.json.JSONObject

/**
 * Writes a job result as a row of the job results table, its values in the serialized form, and
 * reads it back. The row's own id is the database's.
 */
class JobResultRowMapper : TaskMapperRegistry<JobResultRow, JobResult> {

    override fun map(input: JobResultRow): JobResult = with(JSONObject(input.data)) {
        JobResultData(
            input.taskId, input.jobName, input.time,
            getLong("count"), getString("data"), getString("payload"), getString("extra"))
    }

    override fun toRow(model: JobResult): JobResultRow =
        JobResultRow(0, model.taskId, model.name, model.time, model.serialize())
}
