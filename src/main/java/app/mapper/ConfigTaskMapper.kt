package app.mapper

import app.config.model.ConfigTask
import app.maps.metric.JobFactory
import app.receiver.store.BootTimeTracker
import app.receiver.store.StoreContract
import app.schedule.Schedule
import app.schedule.ScheduleType
import app.scheduling.Task
import app.sdk.core.common.sensor.TriggerType
import app.task.trigger.TriggerFactory

/**
 * Makes the task a config describes, with its triggers and jobs made by name. Names that are no
 * trigger type or job type are dropped.
 */
class ConfigTaskMapper(
    private val triggerFactory: TriggerFactory,
    private val jobFactory: JobFactory,
    private val jobResultRepository: StoreContract,
    private val dateTimeRepository: BootTimeTracker,
) : TaskMapper<ConfigTask, Task> {

    private var lastTaskId = 0L

    override fun map(input: ConfigTask): Task = Task(
        taskId = nextTaskId(),
        taskName = input.name,
        dataEndpoint = input.dataEndpoint,
        executeTriggers = createTriggers(input.executionTriggers),
        interruptionTriggers = createTriggers(input.interruptionTriggers),
        schedule = with(input.schedule) {
            Schedule(
                scheduleType = ScheduleType.fromName(scheduleType),
                initialDelayInMillis = initialDelayInMs,
                repeatPeriodInMillis = repeatPeriodInMs,
                repeatCount = repeatCount,
                backoffEnabled = backoffEnabled,
                manualExecution = manualExecution,
                consentRequired = consentRequired,
            )
        },
        jobs = input.jobs.mapNotNull { jobFactory.createJob(it) },
        jobResultRepository = jobResultRepository,
    )

    private fun createTriggers(names: List<String>) =
        names.mapNotNull { name -> TriggerType.entries.find { it.name == name } }.map { triggerFactory.createTrigger(it) }

    /**
     * Task ids are times, at least one apart, so tasks mapped within one millisecond differ.
     */
    @Synchronized
    private fun nextTaskId(): Long {
        lastTaskId = maxOf(dateTimeRepository.currentTime, lastTaskId + 1)
        return lastTaskId
    }
}
