/*
 * Runs the scheduler that ServiceLocator builds against real stores and broadcast receivers under
 * Robolectric. Each task's SEND_RESULTS job posts saved job results to an HttpServer on a free
 * loopback port, and the server's handler records every request's path and body in posts. Tests
 * then poll the task repository's scheduled and running lists with waitFor until the background
 * runs settle. setUp grants consent and starts the server. ServiceLocator's stores and receivers
 * outlive a single test, so tearDown unregisters each stored task's triggers before deleting it,
 * then clears the results and stops the server. A task's endpoint path is its name, so
 * postsTo(name) picks out the posts of one task.
 */
package app.scheduling

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.command.ScheduleTaskCommand
import app.command.SetCollectionConsentCommand
import app.command.StartMonitoringCommand
import app.device.ServiceLocator
import app.jobs.core.Job
import app.jobs.core.JobResultData
import app.location.ScreenStateMonitor
import app.maps.metric.JobType
import app.schedule.FixedWindowMechanism
import app.schedule.MechanismSelector
import app.schedule.RollingWindowMechanism
import app.schedule.Schedule
import app.schedule.ScheduleType
import app.sdk.core.common.sensor.TriggerType
import app.sdk.core.config.FrontTaskControllerImpl
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** TaskScheduler as ServiceLocator joins it, with SEND_RESULTS posting to a loopback server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskSchedulingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * Written by the server's handler thread and read by the polling test thread, hence a
     * copy-on-write list.
     */
    private val posts = CopyOnWriteArrayList<Pair<String, String>>()
    /**
     * Getters, so each use reads ServiceLocator anew instead of holding a reference taken at
     * construction.
     */
    private val scheduler get() = ServiceLocator.jobScheduler
    private val deps get() = ServiceLocator.taskFactory

    @Before
    fun setUp() {
        ServiceLocator.setApplication(app)
        // Consent is granted by default; tests about consent revoke it first.
        ServiceLocator.consentStore().setUserConsented(true)
        // Port 0 lets the system pick a free port, which endpoint() reads back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path == "/slow") Thread.sleep(500)
            posts.add(ex.requestURI.path to ex.requestBody.readBytes().decodeToString())
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
    }

    /** Each test's tasks leave the store, and their triggers the receivers. */
    @After
    fun tearDown() {
        // Triggers are unregistered before the row goes, so no receiver is left registered for the
        // next test.
        scheduler.taskRepository.getScheduledTasks().forEach {
            scheduler.triggerRegistry.unregisterTask(it)
            scheduler.taskRepository.deleteScheduledTask(it)
        }
        deps.jobResultRepository.clear()
        server.stop(0)
    }

    private fun endpoint(name: String) = "http://127.0.0.1:${server.address.port}/$name"
    private fun postsTo(name: String) = posts.filter { it.first == "/$name" }
    private fun scheduled(name: String) = scheduler.taskRepository.getScheduledTasks().filter { it.taskName == name }
    private fun running(name: String) = scheduler.taskRepository.getRunningTasks().filter { it.taskName == name }
    /**
     * One result with task id 7 and job name SPEED; a SEND_RESULTS run posts it, which is how
     * tests tell a run that sent something.
     */
    private fun saveResult() = deps.jobResultRepository.save(JobResultData(7, "SPEED", 10, 1, "d", "p", "e"))
    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        // Idling the main looper delivers the broadcast to the registered receivers before this
        // returns, so assertions right after see its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The task id is the current time in milliseconds, the triggers come from the factory, and the
     * single job is SEND_RESULTS, posting to the endpoint named after the task.
     */
    private fun task(name: String, schedule: Schedule, execute: List<TriggerType> = emptyList(), interrupt: List<TriggerType> = emptyList()) =
        Task(System.currentTimeMillis(), name, endpoint(name),
            execute.map { deps.triggerFactory.createTrigger(it) }, interrupt.map { deps.triggerFactory.createTrigger(it) },
            schedule, listOf(deps.jobFactory.createJob(JobType.SEND_RESULTS)), deps.jobResultRepository)

    private fun waitFor(ms: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        // Polls every 10 ms until the condition holds or the time is up, then checks once more, so
        // the result is false only if the condition still fails at the end.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        return condition()
    }

    @Test
    fun configTaskRunsThreeTimesAsOneStoredTask() {
        saveResult()
        // One rolling-window task, send, with no initial delay, three runs 300 ms apart, no
        // consent needed and no triggers.
        val json = """{"content":{"lastModifiedAt":"2024-01-01","metaId":1,"config_id":2,"config_hash":"h","cohort_id":"c",
            "config":{"tasks":[{"name":"send","data_endpoint":"${endpoint("send")}","schedule":{"initial_delay_in_ms":0,
            "repeat_period_in_ms":300,"repeat_count":3,"backoff_enabled":false,"manual_execution":false,
            "consent_required":false,"schedule_type":"ROLLING_WINDOW"},"jobs":["SEND_RESULTS"],"execution_triggers":[],
            "interruption_triggers":[]}],"logging":{"log_level":"STANDARD"}}}}"""
        FrontTaskControllerImpl(ServiceLocator.getConfigMapper(), ServiceLocator.getConfigRepository(),
            ServiceLocator.getDateTimeRepository()).applyConfig(json, false)
        StartMonitoringCommand().run()

        // Each poll keeps the largest row count seen and the ids of the stored copies, since each
        // run stores the task again under a new id.
        val ids = mutableSetOf<Long>()
        var mostRows = 0
        waitFor(3000) {
            val rows = scheduled("send")
            mostRows = maxOf(mostRows, rows.size)
            rows.forEach { ids.add(it.taskId) }
            rows.singleOrNull()?.schedule?.currentExecutionCount == 3 && running("send").isEmpty()
        }
        // Waits beyond one more period to show that no fourth run follows.
        Thread.sleep(400)
        assertEquals(1, mostRows)
        assertEquals(3, scheduled("send").single().schedule.currentExecutionCount)
        // Three runs give at least three distinct stored ids, yet mostRows shows that only one row
        // existed at any time.
        assertTrue(ids.size >= 3)
        assertTrue(running("send").isEmpty())
        // The first run posts the saved result and clears it; later runs have nothing to send.
        assertEquals(1, postsTo("send").size)
        assertTrue(postsTo("send").single().second.contains("\"SPEED\""))
        assertTrue(deps.jobResultRepository.getAll().isEmpty())
    }

    @Test
    fun repeatCountZeroRunsOnceAndMinusOneIsRescheduled() {
        val timeouts = AtomicInteger()
        saveResult()
        // repeatCount 0 allows a single run; the listener given with the task is called once
        // across the whole test.
        scheduler.scheduleTask(task("zero", Schedule(repeatCount = 0, consentRequired = false)), TimeoutListener { timeouts.incrementAndGet() })
        assertTrue(waitFor(2000) { postsTo("zero").isNotEmpty() && running("zero").isEmpty() })
        // Rescheduling stored tasks with a fresh result each time must not post again, because
        // hasUsedAllRuns holds for repeatCount 0 once a success is recorded.
        repeat(3) {
            saveResult()
            scheduler.scheduleStoredTasks()
            Thread.sleep(300)
        }
        assertEquals(1, postsTo("zero").size)
        assertEquals(1, timeouts.get())
        deps.jobResultRepository.clear()

        val now = System.currentTimeMillis()
        // repeatCount -1 never uses up its runs; the hour-long period keeps the second run out of
        // the test.
        val forever = task("forever", Schedule(timeAddedInMillis = now, repeatPeriodInMillis = 3_600_000, repeatCount = -1, consentRequired = false))
        scheduler.scheduleTask(forever)
        // Stored for its next run, an hour on, once the rescheduled task is handed to a pipeline.
        assertTrue(waitFor(2000) {
            scheduled("forever").singleOrNull()?.schedule?.let { it.currentExecutionCount == 1 && it.startingExecutionTime >= it.lastSuccessfulExecutionTime } == true
        })
        val next = scheduled("forever").single()
        assertTrue(next.taskId != forever.taskId)
        // Rolling slot: time added + initial delay + count × period, here now + 0 + 1 × 3 600 000.
        assertEquals(now + 3_600_000, next.schedule.scheduleExecutionTime)
    }

    @Test
    fun windowMechanisms() {
        val clock = ServiceLocator.getDateTimeRepository()
        val rolling = RollingWindowMechanism(clock)
        val fixed = FixedWindowMechanism(clock)
        // Traced for count 2: rolling gives 1000 + 500 + 2 × 60 000 = 121 500, and fixed gives the
        // last success plus one period, 10 000 + 60 000 = 70 000.
        val base = Schedule(timeAddedInMillis = 1000, initialDelayInMillis = 500, repeatPeriodInMillis = 60_000)
        // Rolling slots follow the time added; fixed ones the last success.
        assertEquals(Schedule(timeAddedInMillis = 1000, initialDelayInMillis = 500, repeatPeriodInMillis = 60_000,
            lastSuccessfulExecutionTime = 10_000, scheduleExecutionTime = 121_500, currentExecutionCount = 2),
            rolling.computeNextExecution(base, 2, 10_000))
        assertEquals(70_000, fixed.computeNextExecution(base, 2, 10_000).scheduleExecutionTime)
        for (mechanism in listOf(rolling, fixed)) {
            // Restart resets the count and puts the slot back at time added + initial delay, 1000
            // + 500 = 1500.
            val restarted = mechanism.restart(base.copy(currentExecutionCount = 2))
            assertEquals(0, restarted.currentExecutionCount)
            assertEquals(restarted.timeAddedInMillis + 500, restarted.scheduleExecutionTime)
            assertFalse(mechanism.isExecutionDue(restarted))
            assertTrue(mechanism.isExecutionDue(base))
            // true once the repeat count is used up
            assertFalse(mechanism.hasUsedAllRuns(Schedule(repeatCount = -1, currentExecutionCount = 9)))
            assertFalse(mechanism.hasUsedAllRuns(Schedule(repeatCount = 0)))
            // With repeatCount 0 the runs count as used up only after a last success time has been
            // set.
            assertTrue(mechanism.hasUsedAllRuns(Schedule(repeatCount = 0, lastSuccessfulExecutionTime = 5)))
            assertFalse(mechanism.hasUsedAllRuns(Schedule(repeatCount = 3, currentExecutionCount = 2)))
            assertTrue(mechanism.hasUsedAllRuns(Schedule(repeatCount = 3, currentExecutionCount = 3)))
        }
        // Fixed-window schedules get the fixed mechanism; a default Schedule gets the rolling one.
        val selector = MechanismSelector(rolling, fixed)
        assertTrue(selector.mechanismFor(Schedule(scheduleType = ScheduleType.FIXED_WINDOW)) === fixed)
        assertTrue(selector.mechanismFor(Schedule()) === rolling)
    }

    @Test
    fun consentRequiredTaskWaitsForConsent() {
        ServiceLocator.consentStore().setUserConsented(false)
        saveResult()
        // Without consent, this consent-requiring task stays stored but neither runs nor posts.
        scheduler.scheduleTask(task("consent", Schedule(repeatCount = 0, consentRequired = true)))
        Thread.sleep(500)
        assertTrue(postsTo("consent").isEmpty())
        assertTrue(running("consent").isEmpty())
        assertEquals(1, scheduled("consent").size)

        // Granting consent through the command is enough to start the waiting task; a last success
        // time above -1 marks the run as recorded.
        SetCollectionConsentCommand(true).run()
        assertTrue(waitFor(2000) { postsTo("consent").isNotEmpty() })
        assertTrue(waitFor(2000) { scheduled("consent").single().schedule.lastSuccessfulExecutionTime > -1 })
    }

    @Test
    fun triggersWaitForConsentOnlyWhereTheScheduleAsksForIt() {
        ServiceLocator.consentStore().setUserConsented(false)
        val screenOnReceivers = { shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) } }
        val inAnHour = System.currentTimeMillis() + 3_600_000
        // Both tasks are due an hour from now, so only trigger registration is seen. The default
        // Schedule asks for consent, so the first task registers no screen-on receiver, while the
        // second registers one at once.
        scheduler.scheduleTask(task("needs", Schedule(scheduleExecutionTime = inAnHour), listOf(TriggerType.SCREEN_ON)))
        assertEquals(0, screenOnReceivers())
        scheduler.scheduleTask(task("free", Schedule(scheduleExecutionTime = inAnHour, consentRequired = false), listOf(TriggerType.SCREEN_ON)))
        assertEquals(1, screenOnReceivers())
    }

    @Test
    fun immediateRunIsRecordedAsTheStoredCopyAndAJobErrorStopsTheOtherJobs() {
        saveResult()
        scheduler.scheduleTask(task("slow", Schedule(repeatCount = 0, consentRequired = false)))
        // An immediate run is both stored and put in the running list with equal schedules; the
        // slow endpoint keeps it running long enough for this read.
        assertEquals(scheduled("slow").single().schedule, running("slow").single().schedule)
        assertTrue(waitFor(2000) { scheduled("slow").single().schedule.lastSuccessfulExecutionTime > -1 })

        val jobs = List(2) { deps.jobFactory.createJob(JobType.SEND_RESULTS) }
        // Built by hand with two jobs and no endpoint, outside the scheduler, so its state is set
        // to STARTED here.
        val failing = Task(1, "failing", schedule = Schedule(), jobs = jobs, jobResultRepository = deps.jobResultRepository)
        failing.state = Task.TaskState.STARTED
        // The task observes both jobs, so the first job's error reaches it: the task goes to ERROR
        // and the other job is stopped.
        jobs.forEach { it.observer = failing; it.start(0, failing.taskName, null) }
        jobs[0].execute(failing.taskId, failing.taskName, null)
        assertEquals(Task.TaskState.ERROR, failing.state)
        assertEquals(Job.JobState.STOPPED, jobs[1].state)
    }

    @Test
    fun manualTaskIsNotPreConfiguredAndStoredOneIsUpdated() {
        // Pre-configuration skips manual tasks, so none is stored.
        scheduler.checkPreConfiguredTasks(listOf(task("manual", Schedule(manualExecution = true))))
        assertTrue(scheduled("manual").isEmpty())

        scheduler.checkPreConfiguredTasks(listOf(task("later", Schedule(initialDelayInMillis = 3_600_000, repeatCount = 2))))
        val stored = scheduled("later").single()
        // Pre-configuring a stored name again updates its repeat count but keeps the slot computed
        // the first time.
        scheduler.checkPreConfiguredTasks(listOf(task("later", Schedule(initialDelayInMillis = 3_600_000, repeatCount = 5))))
        val updated = scheduled("later").single()
        assertEquals(5, updated.schedule.repeatCount)
        assertEquals(stored.schedule.scheduleExecutionTime, updated.schedule.scheduleExecutionTime)
    }

    @Test
    fun metInterruptionTriggerCancelsTheWaitingRun() {
        saveResult()
        val now = System.currentTimeMillis()
        // Due one second after now once the screen is on; a screen-off broadcast interrupts it.
        val intr = task("intr", Schedule(timeAddedInMillis = now, scheduleExecutionTime = now + 1000, repeatCount = 1),
            listOf(TriggerType.SCREEN_ON), listOf(TriggerType.SCREEN_OFF))
        scheduler.scheduleTask(intr)
        broadcast(Intent.ACTION_SCREEN_ON)
        // The met execution trigger moves the task to the running list while it waits for its
        // time.
        assertEquals(1, running("intr").size)

        broadcast(Intent.ACTION_SCREEN_OFF)
        // The interruption takes it off the running list before the second passes; after the wait
        // nothing was posted and the stored copy is waiting for triggers again.
        assertTrue(running("intr").isEmpty())
        Thread.sleep(1500)
        assertTrue(postsTo("intr").isEmpty())
        assertEquals(listOf(Task.TaskState.WAITING_FOR_TRIGGERS), scheduled("intr").map { it.state })
    }

    @Test
    fun finishedCustomTaskIsRemovedWithItsTriggers() {
        // Counts screen-on receivers. The next line marks the screen as on in the monitor behind
        // the screen-on trigger, so the custom task's trigger can hold without a broadcast.
        val screenOnReceivers = { shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) } }
        (deps.triggerFactory.createTrigger(TriggerType.SCREEN_ON).dataSource as ScreenStateMonitor).updateScreenState(true)
        val soon = Schedule(scheduleExecutionTime = System.currentTimeMillis() + 500)
        // The command builds a task named custom- plus the lowercased job name, with a screen-on
        // trigger, due half a second from now.
        ScheduleTaskCommand(null, "none", "SEND_RESULTS", soon).run()
        assertEquals(1, scheduled("custom-send_results").size)
        assertEquals(1, screenOnReceivers())
        // Once finished, the task is deleted and its screen-on receiver is unregistered.
        assertTrue(waitFor(2000) { scheduled("custom-send_results").isEmpty() })
        assertEquals(0, screenOnReceivers())

        // No config task of that type and no job name: nothing is scheduled.
        ScheduleTaskCommand(null, "none", "", null).run()
        assertTrue(scheduler.taskRepository.getScheduledTasks().none { it.taskName.startsWith("custom") })
    }
}
