/*
 * Runs tasks through the platform JobScheduler, with every call keyed by the task id as an Int, so
 * execute, stop and unschedule address the same job. execute maps the task's id, name and schedule
 * into a PersistableBundle for JobSchedulerService. It turns the scheduled time into a start delay
 * from the current time, and sets a deadline one millisecond after that delay.
 */
package app.task.scheduling

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import app.device.ServiceLocator
import app.mapper.TaskMapperRegistry
import app.scheduling.Task
import app.scheduling.TaskCallback
import app.task.data.TaskData
import app.sdk.data.task.JobSchedulerService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class JobSchedulerTaskScheduler(
    private val context: Context,
    private val jobScheduler: JobScheduler,
    private val jobMapper: TaskMapperRegistry<TaskData, PersistableBundle>
) : TaskCallback {

    override fun stop(task: Task) {
        // JobScheduler.cancel also stops the job if it is already executing.
        jobScheduler.cancel(task.taskId.toInt())
    }

    override fun unschedule(task: Task) {
        jobScheduler.cancel(task.taskId.toInt())
    }

    override fun execute(task: Task, executionCount: Int, @Suppress("UnusedPrivateMember") ignoreDelay: Boolean) {

        val componentName = ComponentName(context, JobSchedulerService::class.java)
        val taskData = TaskData(task.taskId, task.taskName, task.schedule)
        val bundle = jobMapper.map(taskData)

        // Example: an execution time of 5000 and a current time of 3000 give a delay of 2000 ms. A
        // past execution time goes negative and is clamped to 0, so the job becomes due at once.
        var startDelay = task.schedule.scheduleExecutionTime - ServiceLocator.getDateTimeRepository().currentTime
        if (startDelay < 0) {
            startDelay = 0
        }

        val jobInfo = JobInfo.Builder(task.taskId.toInt(), componentName).apply {
            if (startDelay > 0) {
                // Minimum latency is set only for a positive delay. With a delay of 0, the 1 ms
                // deadline makes the job run almost immediately.
                setMinimumLatency(startDelay)
            }
            // Force execution right after the start delay
            setOverrideDeadline(startDelay + 1)
            // Do not persist across reboots
            setPersisted(false)
            
            setExtras(bundle)
        }.build()

        // Scheduling with an id already pending replaces that job.
        jobScheduler.schedule(jobInfo)

    }
}
