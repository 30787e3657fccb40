/*
 * Builds a Task and hands it to the job scheduler. It first looks for a configured task whose name
 * equals taskType. Failing that, it assembles a custom task around the job named by jobName,
 * started on screen on and interrupted on screen off. With neither a match nor a job name, it only
 * logs to the crash reporter.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.maps.metric.JobType
import app.sdk.agent.client.screen.ScreenEvent
import app.task.scheduling.ParcelableTask
import app.schedule.Schedule
import app.scheduling.Task
import app.device.ServiceLocator
import app.settings.level.Severity
import java.util.Locale

/**
 * Schedules the task matching [taskType] from the configuration, or a custom task running [jobName]
 * if none matches. A given [schedule] replaces the task's schedule.
 */
data class ScheduleTaskCommand(val id: Long?, val taskType: String, val jobName: String?, val schedule: Schedule?) : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        // A null jobName becomes empty, so null and empty both mean no job was given.
        val jobName = jobName ?: ""
        val deps = ServiceLocator.taskFactory
        // Look it up
        val configTask = deps.configRepository.backConfig?.features?.tasks?.find { it.name == taskType }?.let {
            return@let deps.taskMapper.map(it)
        }

        // or make a custom one
        val task: Task?
        if (configTask == null && jobName.isEmpty()) {
            deps.crashReporter.log(Severity.STANDARD, "Trying to get a custom taskType with no job specified. taskType:${taskType} jobName:${jobName}")
            task = null
        } else {
            // The id defaults to the current time. jobName must exactly match a JobType constant
            // or valueOf throws IllegalArgumentException; for example, jobName ABC needs a
            // constant ABC and names the task custom-abc.
            task = configTask ?: Task(id ?: deps.dateTimeRepository.currentTime,
                    taskName = "custom-${jobName}".toLowerCase(Locale.getDefault()),
                    schedule = schedule ?: Schedule.DEFAULT,
                    executeTriggers = arrayListOf(deps.triggerFactory.createTrigger(ScreenEvent.SCREEN_ON)),
                    interruptionTriggers = arrayListOf(deps.triggerFactory.createTrigger(ScreenEvent.SCREEN_OFF)),
                    jobs = arrayListOf(deps.jobFactory.createJob(JobType.valueOf(jobName))),
                    jobResultRepository = deps.jobResultRepository)
        }

        if (task != null) {
            // A given schedule replaces a configured task's own schedule; a custom task already
            // used it, so the copy changes nothing.
            val overrideSched = task.copy(schedule = schedule ?: task.schedule)
            ServiceLocator.jobScheduler.scheduleTask(overrideSched)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id != null) {
            dest.writeInt(1)
            dest.writeLong(id)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(taskType)
        dest.writeString(jobName)
        if (schedule != null) {
            dest.writeInt(1)
            schedule.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleTaskCommand> {
            override fun createFromParcel(source: Parcel): ScheduleTaskCommand {
                // Reads back in the order writeToParcel wrote: flag and id, taskType, jobName,
                // then flag and schedule. A flag of 0 means null.
                return ScheduleTaskCommand(
                    id = (if (source.readInt() != 0) { source.readLong() } else { null }),
                    taskType = source.readString()!!,
                    jobName = source.readString(),
                    schedule = (if (source.readInt() != 0) { Schedule.CREATOR.createFromParcel(source) } else { null }))
            }

            override fun newArray(size: Int): Array<ScheduleTaskCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
