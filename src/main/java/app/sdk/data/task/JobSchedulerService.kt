package app.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.device.ServiceLocator
import app.task.data.TaskDataPersistableBundleMapper

/**
 * The job that JobSchedulerTaskScheduler schedules: hands its task back to the scheduler, which
 * runs it.
 */
class JobSchedulerService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val taskData = TaskDataPersistableBundleMapper.reverseMap(params.extras)
        ServiceLocator.execute(false) {
            try {
                scheduleStoredTask(taskData)
            } finally {
                jobFinished(params, false)
            }
        }
        return true
    }

    /**
     * The task runs on the scheduler's own pipeline, so a stopped job is not run again.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
