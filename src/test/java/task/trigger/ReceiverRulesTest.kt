/*
 * Drives trigger registration with the display forced off: the screen triggers of two tasks share
 * one receiver, which outlives unregistering one task and goes away with unregisterAllTriggers.
 * TriggerChecker's execute and interrupt rules are then traced on that off screen. The monitoring
 * service's receivers are checked at the real SDK level and at a lowered one. A second test reads
 * the charging state from sticky battery broadcasts.
 */
package task.trigger

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.view.Display
import app.broadcast.CommonReceiver
import app.broadcast.MarshmallowReceiver
import app.device.ServiceLocator
import app.location.ChargingStateMonitor
import app.maps.metric.JobType
import app.schedule.Schedule
import app.scheduling.Task
import app.sdk.core.common.sensor.TriggerType
import app.sdk.core.common.sensor.TriggerType.SCREEN_OFF
import app.sdk.core.common.sensor.TriggerType.SCREEN_ON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.ReflectionHelpers

/** The trigger rules, through ServiceLocator's scheduler, trigger registry and receivers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceiverRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a task with one factory-made trigger per type, an empty Schedule and one SEND_RESULTS
     * job; interrupt defaults to no triggers.
     */
    private fun task(id: Long, execute: List<TriggerType>, interrupt: List<TriggerType> = listOf()): Task {
        val deps = ServiceLocator.taskFactory
        return Task(id, "task-$id", executeTriggers = execute.map { deps.triggerFactory.createTrigger(it) },
            interruptionTriggers = interrupt.map { deps.triggerFactory.createTrigger(it) }, schedule = Schedule(),
            jobs = listOf(deps.jobFactory.createJob(JobType.SEND_RESULTS)), jobResultRepository = deps.jobResultRepository)
    }

    /**
     * Registered receivers whose filter lists the action, read afresh from Robolectric's shadow on
     * each call, so counts follow every registration and removal.
     */
    private fun receivers(action: String) = shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(action) }

    @Test
    fun receiverPerTypeUnregisterByCountCheckerAndApi23Entry() {
        ServiceLocator.setApplication(app)
        ServiceLocator.consentStore().setUserConsented(true)
        // The checker results below depend on this state: with the display off, the asserts show
        // SCREEN_OFF counted as met and SCREEN_ON as unmet.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF)
        val scheduler = ServiceLocator.jobScheduler
        val a = task(1, listOf(SCREEN_ON))
        val b = task(2, listOf(SCREEN_ON), listOf(SCREEN_OFF))
        scheduler.scheduleTask(a)
        scheduler.scheduleTask(b)
        // SCREEN_ON and SCREEN_OFF share the one screen receiver
        assertEquals(1, receivers(Intent.ACTION_SCREEN_ON).size)

        // With the screen off: every execute trigger must be met, any met interruption trigger interrupts
        val checker = TriggerChecker()
        val mixed = task(3, listOf(SCREEN_OFF, SCREEN_ON), listOf(SCREEN_ON, SCREEN_OFF))
        // Task 3 has SCREEN_ON among its execute triggers, which is unmet, so it cannot run;
        // SCREEN_OFF among its interruption triggers is met, so it interrupts.
        assertFalse(checker.canExecute(mixed))
        assertTrue(checker.shouldInterrupt(mixed))
        assertTrue(checker.canExecute(task(4, listOf(SCREEN_OFF))))
        // A single unmet interruption trigger does not interrupt.
        assertFalse(checker.shouldInterrupt(task(6, listOf(), listOf(SCREEN_ON))))
        // Empty lists: with no execute trigger the task can run, and with no interruption trigger
        // it does not interrupt.
        assertTrue(checker.canExecute(task(5, listOf())))
        assertFalse(checker.shouldInterrupt(task(5, listOf())))

        // b still uses SCREEN_ON, so unregistering a keeps the receiver; forced unregistering removes it
        scheduler.triggerRegistry.unregisterTask(a)
        assertEquals(1, receivers(Intent.ACTION_SCREEN_ON).size)
        scheduler.triggerRegistry.unregisterAllTriggers()
        assertEquals(0, receivers(Intent.ACTION_SCREEN_ON).size)

        // registerReceivers: the API 23 receiver (charging broadcasts) only from Marshmallow on
        val monitoring = ServiceLocator.monitoringService
        monitoring.start()
        // After start, the MarshmallowReceiver is the only receiver for ACTION_CHARGING, and
        // exactly one CommonReceiver is among the screen-on receivers.
        assertEquals(listOf(MarshmallowReceiver::class.java), receivers(BatteryManager.ACTION_CHARGING).map { it.broadcastReceiver.javaClass })
        assertEquals(1, receivers(Intent.ACTION_SCREEN_ON).count { it.broadcastReceiver.javaClass == CommonReceiver::class.java })
        monitoring.stop()
        assertEquals(0, receivers(Intent.ACTION_SCREEN_ON).size)
        // An older device: no SDK below 23 is known to run under Robolectric 4.18.1 on Arm, so the
        // SDK level the check reads is lowered instead
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is overwritten by reflection; LOLLIPOP_MR1 is
        // level 22, one below Marshmallow's 23.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            monitoring.start()
            assertEquals(0, receivers(BatteryManager.ACTION_CHARGING).size)
            assertEquals(1, receivers(Intent.ACTION_SCREEN_ON).size)
        } finally {
            // Restored in finally so that a failed assertion cannot leave the lowered level in
            // place for later tests in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun chargingStateComesFromThePluggedExtra() {
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED)
        // putExtra changes battery itself and returns it, so the second broadcast sends the same
        // intent with the plugged extra replaced.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        // A plugged value of 0 reads as not charging, while BATTERY_PLUGGED_USB reads as charging.
        assertFalse(ChargingStateMonitor(app).isCharging)
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        assertTrue(ChargingStateMonitor(app).isCharging)
    }
}
