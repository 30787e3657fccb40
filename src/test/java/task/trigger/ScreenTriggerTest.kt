/*
 * Schedules one task that waits on SCREEN_ON while the display is off. It checks that the task
 * sits in WAITING_FOR_TRIGGERS with a screen receiver registered, then sends the screen-on
 * broadcast and waits on a latch that the task's listener releases. Unregistering the task at the
 * end must remove the receiver.
 */
package task.trigger

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.Display
import app.device.ServiceLocator
import app.maps.metric.JobType
import app.schedule.Schedule
import app.scheduling.Task
import app.scheduling.TimeoutListener
import app.sdk.core.common.sensor.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A task waiting for screen-on runs when the screen-on broadcast reaches its receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenTriggerTest {

    @Test
    fun screenOnBroadcastRunsWaitingTask() {
        val app: Application = RuntimeEnvironment.getApplication()
        ServiceLocator.setApplication(app)
        ServiceLocator.consentStore().setUserConsented(true)
        // The display is off, so the SCREEN_ON trigger is unmet at scheduling and the task has to
        // wait.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF)
        val deps = ServiceLocator.taskFactory
        val scheduler = ServiceLocator.jobScheduler
        // A lambda, so that each call recounts the current registrations.
        val screenReceivers = { shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) } }
        val task = Task(1L, "screen-task", executeTriggers = listOf(deps.triggerFactory.createTrigger(TriggerType.SCREEN_ON)),
            schedule = Schedule(), jobs = listOf(deps.jobFactory.createJob(JobType.SEND_RESULTS)),
            jobResultRepository = deps.jobResultRepository)
        val finished = CountDownLatch(1)

        scheduler.scheduleTask(task, TimeoutListener { finished.countDown() })
        assertEquals(1, screenReceivers())
        assertEquals(listOf(Task.TaskState.WAITING_FOR_TRIGGERS), scheduler.taskRepository.getScheduledTasks().map { it.state })
        // The latch is still at 1, so the listener has not fired before the broadcast.
        assertEquals(1L, finished.count)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Robolectric delivers the queued broadcast on the main looper only when that looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(finished.await(5, TimeUnit.SECONDS))

        scheduler.triggerRegistry.unregisterTask(task)
        assertEquals(0, screenReceivers())
    }
}
