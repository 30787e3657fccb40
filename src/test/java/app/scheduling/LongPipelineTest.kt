/*
 * Schedules a task due in one hour and follows it through the long pipeline.
 * `checkPreConfiguredTasks` stores the task and sets an RTC alarm at its execution time. Firing
 * that alarm early hands the task back, and it is stored again with a later starting time rather
 * than run. The test then has `JobSchedulerTaskScheduler` schedule the stored task as a
 * `JobSchedulerService` job, with its data in the extras and its remaining delay as latency.
 */
package app.scheduling

import android.app.AlarmManager
import android.app.Application
import android.app.job.JobScheduler
import android.os.Looper
import app.device.ServiceLocator
import app.maps.metric.JobType
import app.schedule.Schedule
import app.sdk.data.task.JobSchedulerService
import app.task.data.TaskData
import app.task.data.TaskDataPersistableBundleMapper
import app.task.scheduling.JobSchedulerTaskScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A task an hour away goes to the long pipeline. Its own class: the scheduler keeps the
 * AlarmManager of the test that first builds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongPipelineTest {

    @Test
    fun alarmIsSetAndHandsTheTaskBackAndJobIsScheduled() {
        val app: Application = RuntimeEnvironment.getApplication()
        ServiceLocator.setApplication(app)
        val scheduler = ServiceLocator.jobScheduler
        val deps = ServiceLocator.taskFactory
        // 3 600 000 ms is one hour. The task runs once and needs no consent.
        val task = Task(1L, "later", schedule = Schedule(initialDelayInMillis = 3_600_000, repeatCount = 1, consentRequired = false),
            jobs = listOf(deps.jobFactory.createJob(JobType.SEND_RESULTS)), jobResultRepository = deps.jobResultRepository)
        scheduler.checkPreConfiguredTasks(listOf(task))
        val stored = scheduler.taskRepository.getScheduledTasks().single()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        // The alarm fires at the stored schedule's execution time.
        assertEquals(stored.schedule.scheduleExecutionTime, alarm.triggerAtTime)

        // The alarm's receiver hands the task back: not due yet, so it is stored afresh, not run.
        Thread.sleep(5)
        // The 5 ms sleep makes the new starting time differ from the stored one. Idling the main
        // looper runs the alarm's receiver.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The re-store may finish off the main looper, so this polls for up to 2 s until the
        // starting time changes.
        val end = System.currentTimeMillis() + 2000
        while (scheduler.taskRepository.getScheduledTasks().single().schedule.startingExecutionTime == stored.schedule.startingExecutionTime &&
            System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(scheduler.taskRepository.getScheduledTasks().single().schedule.startingExecutionTime > stored.schedule.startingExecutionTime)
        // Handing the task back did not run it.
        assertTrue(scheduler.taskRepository.getRunningTasks().isEmpty())

        val jobScheduler = app.getSystemService(JobScheduler::class.java)!!
        // Schedules the stored task directly as a job; the arguments are 0 and false.
        JobSchedulerTaskScheduler(app, jobScheduler, TaskDataPersistableBundleMapper).execute(stored, 0, false)
        val job = jobScheduler.allPendingJobs.single()
        assertEquals(JobSchedulerService::class.java.name, job.service.className)
        // The extras map back to the task's id, its name and its schedule.
        assertEquals(TaskData(stored.taskId, "later", stored.schedule), TaskDataPersistableBundleMapper.reverseMap(job.extras))
        // The latency is what remains of the hour, so it stays above 3 500 000 ms while this test
        // takes less than 100 s.
        assertTrue(job.minLatencyMillis > 3_500_000)
    }
}
