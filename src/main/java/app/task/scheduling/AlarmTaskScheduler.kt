/*
 * Schedules tasks as one-shot RTC alarms that broadcast to AlarmPipelineReceiver, with the task's
 * id, name and schedule mapped into a Bundle extra. Every path builds its PendingIntent through
 * createPendingIntent, using the hash of the task name as the request code. Because of this, stop
 * and unschedule reach the alarm that execute registered. PendingIntent and AlarmManager match on
 * request code, action and component, not on extras.
 */
package app.task.scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.mapper.TaskMapperRegistry
import app.scheduling.Task
import app.scheduling.TaskCallback
import app.task.data.TaskData
import app.sdk.data.task.AlarmPipelineReceiver

internal class AlarmTaskScheduler(
    private val context: Context,
    private val alarmManager: AlarmManager,
    private val dataMapper: TaskMapperRegistry<TaskData, Bundle>
) : TaskCallback {

    override fun stop(task: Task) {

        // FLAG_CANCEL_CURRENT voids any matching PendingIntent and returns a fresh one. Cancelling
        // that one and passing it to AlarmManager.cancel removes any alarm whose intent matches
        // it.
        createPendingIntent(task, true)
            .apply { cancel() }
            .also { alarmManager.cancel(it) }
    }

    override fun unschedule(task: Task) {

        createPendingIntent(task, true)
            .apply { cancel() }
            .also { alarmManager.cancel(it) }
    }

    override fun execute(task: Task, executionCount: Int, ignoreDelay: Boolean) {
        val pendingIntent = createPendingIntent(task, false)


        // RTC reads the execution time as wall-clock epoch millis and does not wake a sleeping
        // device.
        val triggerAtMillis = task.schedule.scheduleExecutionTime

        // From API 19, set is inexact, so the broadcast may arrive after triggerAtMillis.
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent)
    }

    fun createPendingIntent(task: Task, cancelCurrentPending: Boolean): PendingIntent {
        val taskData = TaskData(task.taskId, task.taskName, task.schedule)

        val intent = Intent("com.opensignal.sdk.data.receiver.ALARM_PIPELINE")
        intent.setClass(context, AlarmPipelineReceiver::class.java)
        val extras = dataMapper.map(taskData)
        // Map task data to bundle that would be sent in the intent
        intent.putExtra("com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA", extras)

        val flags = if (cancelCurrentPending) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras with the
            // newly mapped bundle.
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Two task names with equal hashCode share one request code, so one task's alarm replaces
        // or cancels the other's.
        return PendingIntent.getBroadcast(
            context,
            taskData.taskName.hashCode(),
            intent,
            flags
        )
    }
}
