package app.sdk.data.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.device.ServiceLocator
import app.task.data.TaskData
import app.task.data.TaskDataBundleMapper

/**
 * Receives the alarm of AlarmTaskScheduler and hands its task back to the scheduler.
 */
class AlarmPipelineReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: return
        // Beside the task data, the alarm manager adds its own extras.
        val key = extras.keySet().firstOrNull { it.endsWith("SDK_INTENT_EXTRA_PIPELINE_DATA") } ?: return
        val taskData = TaskDataBundleMapper.reverseMap(extras.getBundle(key) ?: return)
        val pendingResult = goAsync()
        ServiceLocator.execute(false) {
            try {
                scheduleStoredTask(taskData)
            } finally {
                pendingResult.finish()
            }
        }
    }
}

/**
 * Hands the stored task that [taskData] names back to the scheduler, which runs it when it is due.
 */
internal fun scheduleStoredTask(taskData: TaskData) {
    val scheduler = ServiceLocator.jobScheduler
    scheduler.taskRepository.getScheduledTasks()
        .find { it.taskName == taskData.taskName }
        ?.let { scheduler.scheduleTask(it) }
}
