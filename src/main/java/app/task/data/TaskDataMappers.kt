package app.task.data

import android.os.BaseBundle
import android.os.Bundle
import android.os.PersistableBundle
import app.mapper.ScheduleJsonMapper
import app.mapper.TaskMapperRegistry

/**
 * Writes a [TaskData] into a bundle made by [newBundle], and reads it back.
 */
abstract class TaskDataMapper<B : BaseBundle>(private val newBundle: () -> B) : TaskMapperRegistry<TaskData, B> {

    override fun map(input: TaskData): B = newBundle().apply {
        putLong(TASK_ID, input.taskId)
        putString(TASK_NAME, input.taskName)
        putString(SCHEDULE, ScheduleJsonMapper.map(input.schedule))
    }

    override fun toRow(model: B): TaskData = TaskData(
        model.getLong(TASK_ID),
        model.getString(TASK_NAME)!!,
        ScheduleJsonMapper.reverseMap(model.getString(SCHEDULE)!!),
    )

    private companion object {
        const val TASK_ID = "task_id"
        const val TASK_NAME = "task_name"
        const val SCHEDULE = "schedule"
    }
}

/**
 * The extras of AlarmTaskScheduler's alarm intent.
 */
object TaskDataBundleMapper : TaskDataMapper<Bundle>(::Bundle)

/**
 * The extras of JobSchedulerTaskScheduler's job.
 */
object TaskDataPersistableBundleMapper : TaskDataMapper<PersistableBundle>(::PersistableBundle)
