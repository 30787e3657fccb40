/*
 * Checks each command as another process would send it. `send` parcels the command's intent, runs
 * it in `TaskSdkService` and waits for the SDK's thread, then hands back the command read from the
 * intent. `runJob` runs a command that was left pending in `JobScheduler` instead. The tests share
 * `ServiceLocator` state: the device id, config, task repository and receiver manager. The last
 * test reaches the service only through binder transactions.
 */
package app.device

import android.os.Binder
import android.os.Parcel
import app.command.*
import app.jobs.core.*
import app.sdk.core.DataCollector
import app.sdk.core.common.scheduling.*
import app.sdk.data.task.TaskSdkService
import app.util.initialiseFromAppProcess
import app.util.updateDeviceIdTime
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommandsTest {

    @Test
    fun deviceIdIsMadeOnceAndSavedThroughTheService() {
        val id = DataCollector.getDeviceId()
        // A valid id is digits, an underscore, then eight letters or digits, as in `"1_abcdefgh"`
        // further down. The id is passed as the failure message so that a mismatch shows it.
        assertTrue(id, id.matches(Regex("\\d+_[0-9A-Za-z]{8}")))
        // A second read gives back the same id, not a newly made one.
        assertEquals(id, DataCollector.getDeviceId())
        // The app's process handed it to the SDK's process when it started
        ServiceLocator.getDeviceIdProvider().saveDeviceId("")
        // Clearing the provider's saved id leaves a `SaveDeviceIdTimeCommand` job pending. After
        // that job runs, `getDeviceId` still gives the first id.
        assertTrue(runJob(SaveDeviceIdTimeCommand::class.java))
        assertEquals(id, DataCollector.getDeviceId())
        // `send` returns the command unparcelled from the intent, so this equality shows the
        // command survives the parcel round trip; the next line shows the service stored its
        // value.
        assertEquals(SaveDeviceIdTimeCommand("1_abcdefgh"), send(SaveDeviceIdTimeCommand("1_abcdefgh")))
        assertEquals("1_abcdefgh", DataCollector.getDeviceId())
        // The same value can also be set directly in this process, without going through the
        // service.
        DataCollector.instance.updateDeviceIdTime("2_abcdefgh")
        assertEquals("2_abcdefgh", DataCollector.getDeviceId())
        var loaded = false
        // `loaded` becomes true only if the secrets model has been set by the time the callback
        // runs. The assertion below also requires that the callback ran before this call returned,
        // since nothing is drained in between.
        DataCollector.instance.initialiseFromAppProcess(app, app.getString(R.string.sdk_api_secret)) {
            loaded = ServiceLocator.getSecureInfoRepository().settingsModel != null
        }
        assertTrue(loaded)
    }

    @Test
    fun eachCommandRunsInTheSdkService() {
        val config = ServiceLocator.getConfigRepository()
        // `DisableSdkCommand` is an object, so equality checks that unparcelling yields an
        // instance equal to it.
        assertEquals(DisableSdkCommand, send(DisableSdkCommand))
        assertFalse(config.isEnabled())
        // Disabling also leaves a `StopMonitoringCommand` job pending; `runJob` returns false if
        // there is none.
        assertTrue(runJob(StopMonitoringCommand::class.java))
        send(EnableSdkCommand)
        assertTrue(config.isEnabled())
        assertEquals(SetCollectionConsentCommand(true), send(SetCollectionConsentCommand(true)))
        assertTrue(DataCollector.isConsentGiven())

        // A custom task running the one job named, and nothing without a job
        val custom = ScheduleTaskCommand(7L, "none", "SEND_RESULTS", null)
        assertEquals(custom, send(custom))
        send(ScheduleTaskCommand(null, "none", "", null))
        val tasks = ServiceLocator.jobScheduler.taskRepository
        assertEquals(listOf("custom-send_results"), tasks.getScheduledTasks().map { it.taskName })

        // A session runs the device-state monitoring; stopping the monitoring ends it and its tasks
        val manager = ServiceLocator.receiverManager()
        // Counts only receivers registered on the app that are the very instances (`===`) held by
        // the receiver manager, so receivers registered by anything else are not counted.
        fun registered() = shadowOf(app).registeredReceivers.count { r -> manager.receivers.any { it.receiver === r.broadcastReceiver } }
        send(StartSessionCommand())
        assertEquals(2, registered())
        send(StopMonitoringCommand())
        assertEquals(0, registered())
        // Stopping the monitoring also leaves no running tasks.
        assertEquals(emptyList<Any>(), tasks.getRunningTasks())
        // `StartServicesCommand` registers the same two receivers again.
        send(StartServicesCommand())
        assertEquals(2, registered())
        send(StartMonitoringCommand())
    }

    @Test
    fun aListenerAddedThroughTheBinderGetsEachJobCallOnce() {
        // Another process binds the SDK's service and reaches its binder by transactions
        val binder = Robolectric.buildService(TaskSdkService::class.java).create().get().onBind(null)
        // This plain `Binder` has no local interface attached and forwards every transaction to
        // the real binder. `asInterface` therefore returns the proxy, and every call is marshalled
        // through Parcels as between processes.
        val service = JobResultService.Stub.asInterface(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = binder.transact(code, data, reply, flags)
        })!!
        val calls = ArrayList<String>()
        val listener = object : JobResultListener.Stub() {
            override fun onStarted() { calls.add("started") }
            override fun onFinished(result: String?) { calls.add("finished $result") }
            override fun onResult(result: String?) { calls.add("result $result") }
            override fun onError(error: String?) { calls.add("error $error") }
        }
        service.addListener(listener)
        service.addListener(listener)
        // The processor notifies through `binderHolder`, which reaches the listener that was
        // registered over the binder.
        val processor = JobResultProcessor(ServiceLocator.binderHolder())
        // The seven fields appear in the JSON below as `task_id`, `name`, `time`, `count`, `data`,
        // `payload` and `extra`.
        val result = JobResultData(7, "SEND_RESULTS", 1000, 1, "d", "p", "e")
        processor.notifyStarted("job")
        processor.notifyResult("job", result)
        processor.notifyCompleted("job", result)
        processor.notifyInterrupted("job", "stopped")
        val json = """{"task_id":7,"name":"SEND_RESULTS","time":1000,"count":1,"data":"d","payload":"p","extra":"e"}"""
        // In call order, `notifyResult` arrives as `onFinished` and `notifyCompleted` as
        // `onResult`, both with the same JSON. `notifyInterrupted` arrives as `onError` with its
        // reason.
        assertEquals(listOf("started", "finished $json", "result $json", "error stopped"), calls)
        service.removeListener(listener)
        processor.notifyStarted("job")
        // After removal nothing more reaches the listener, so the count stays at the four calls
        // above.
        assertEquals(4, calls.size)
    }
}
