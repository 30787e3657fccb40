/*
 * Stores a task as a TaskInfo row whose data column holds a JSON object, and rebuilds the task
 * from such a row. The type column carries the task state's name. The schedule is nested as the
 * string ScheduleJsonMapper produces. Reading uses only the id, name, type and data columns, so
 * the run count and times come from the nested schedule, not from the state, lastRun and
 * defaultRun columns that toRow also fills.
 */
package app.mapper

import app.maps.metric.JobFactory
import app.receiver.store.StoreContract
import app.scheduling.Task
import app.sdk.core.common.sensor.TriggerType
import app.sdk.core.domain.data.row.TaskInfo
import app.task.trigger.TriggerFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes a task as a row of the task tables, and rebuilds it from one: jobs and triggers are kept
 * by name and made anew, the state as the starting state.
 */
class TaskRowMapper(
    private val jobFactory: JobFactory,
    private val triggerFactory: TriggerFactory,
    private val jobResultRepository: StoreContract,
) : TaskMapperRegistry<TaskInfo, Task> {

    /**
     * Triggers go through TriggerType.valueOf, which throws for an unknown name, while a job name
     * the factory cannot make is dropped. For example, jobs ["SEND_RESULTS"] gives one
     * SendResultsJob. Every key except the endpoint is read with a getter that throws when the key
     * is absent.
     */
    override fun map(input: TaskInfo): Task {
        val data = JSONObject(input.data)
        return Task(
            taskId = input.id,
            taskName = input.name,
            dataEndpoint = if (data.has(DATA_ENDPOINT)) data.getString(DATA_ENDPOINT) else null,
            executeTriggers = names(data, EXECUTE_TRIGGERS).map { triggerFactory.createTrigger(TriggerType.valueOf(it)) },
            interruptionTriggers = names(data, INTERRUPTION_TRIGGERS).map { triggerFactory.createTrigger(TriggerType.valueOf(it)) },
            schedule = ScheduleJsonMapper.reverseMap(data.getString(SCHEDULE)),
            jobs = names(data, JOBS).mapNotNull { jobFactory.createJob(it) },
            jobResultRepository = jobResultRepository,
            initialState = Task.TaskState.valueOf(input.type),
            savePartialJobsResults = data.getBoolean(SAVE_PARTIAL_JOBS_RESULTS),
        )
    }

    /**
     * Jobs are written by their id and triggers by their type's name, the same strings map reads
     * back.
     */
    override fun toRow(model: Task): TaskInfo = TaskInfo(
        id = model.taskId,
        name = model.taskName,
        type = model.state.name,
        state = model.schedule.currentExecutionCount,
        lastRun = model.schedule.lastSuccessfulExecutionTime,
        defaultRun = model.schedule.scheduleExecutionTime,
        data = JSONObject()
            .put(DATA_ENDPOINT, model.dataEndpoint)
            .put(EXECUTE_TRIGGERS, JSONArray(model.executeTriggers.map { it.getTriggerType().name }))
            .put(INTERRUPTION_TRIGGERS, JSONArray(model.interruptionTriggers.map { it.getTriggerType().name }))
            .put(SCHEDULE, ScheduleJsonMapper.map(model.schedule))
            .put(JOBS, JSONArray(model.jobs.map { it.id }))
            .put(SAVE_PARTIAL_JOBS_RESULTS, model.savePartialJobsResults)
            .toString(),
    )

    /**
     * An empty array gives an empty list.
     */
    private fun names(data: JSONObject, key: String): List<String> {
        val array = data.getJSONArray(key)
        return (0 until array.length()).map { array.getString(it) }
    }

    /**
     * Keys of the data JSON, shared by map and toRow.
     */
    private companion object {
        // A null endpoint leaves its key out.
        const val DATA_ENDPOINT = "data_endpoint"
        const val EXECUTE_TRIGGERS = "execute_triggers"
        const val INTERRUPTION_TRIGGERS = "interruption_triggers"
        const val SCHEDULE = "schedule"
        const val JOBS = "jobs"
        const val SAVE_PARTIAL_JOBS_RESULTS = "save_partial_jobs_results"
    }
}
