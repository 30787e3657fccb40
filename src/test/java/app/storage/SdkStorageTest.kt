/*
 * Tests the task, job-result and receiver stores over ServiceLocator's database. Rows written
 * through the repositories are read back by name, type and task id, and the binder's task-info
 * repository lists them with their table. Some rows are cleared when the stores are built again.
 * task() sets repeatCount to the id, so a lookup's schedule shows which stored copy it returned.
 */
package app.storage

import app.broadcast.ReceiverType
import app.device.ServiceLocator
import app.jobs.core.JobResultData
import app.mapper.ReceiverRowMapper
import app.mapper.TaskRowMapper
import app.receiver.database.table.ReceiverTable
import app.receiver.store.ReceiverRepositoryImpl
import app.receiver.store.TaskStore
import app.schedule.Schedule
import app.scheduling.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tests of this class share one database (ServiceLocator's), so each works on its own ids. */
@RunWith(RobolectricTestRunner::class)
class SdkStorageTest {

    private val dataSource get() = ServiceLocator.getDataSource()
    private val tasks get() = ServiceLocator.jobScheduler.taskRepository
    private val results get() = ServiceLocator.taskFactory.jobResultRepository

    private fun task(id: Long, name: String) =
        Task(taskId = id, taskName = name, schedule = Schedule(repeatCount = id.toInt()), jobs = emptyList(),
            jobResultRepository = results)

    /**
     * Builds a fresh repository on each call. Building one drops receivers kept earlier, as the
     * second test shows, so the first test keeps a single instance.
     */
    private fun receivers() = ReceiverRepositoryImpl(dataSource, ReceiverRowMapper(), ReceiverTable())

    /** Tasks, job results and receivers through the content provider, and the states the binder lists. */
    @Test
    fun rowsAreKeptAndListedThroughTheProvider() {
        tasks.addRunningTask(task(1, "running"))
        tasks.saveTask(task(2, "scheduled"))
        results.save(JobResultData(3, "JOB", 30, 1, "d", "p", "e"))

        // Filtered to this test's ids 1 to 3, each state names its table and a type: the running
        // task STARTED, the scheduled one READY, the result its job name.
        val states = ServiceLocator.getBinderFactory().taskInfoRepository.getTaskStates().filter { it.id in 1L..3L }
        assertEquals(listOf("currently_running_tasks" to "STARTED", "scheduled_tasks" to "READY", "result" to "JOB"),
            states.map { it.subjectTable to it.type })
        assertTrue(tasks.isTaskRunning(task(1, "running")))
        // Lookup by name ignores the id: task 0 named scheduled finds task 2, whose repeatCount is
        // 2.
        assertEquals(2L, tasks.findScheduledTask(task(0, "scheduled"))?.schedule?.repeatCount?.toLong())
        val table = ServiceLocator.getTaskTable()
        // Columns and values pair up in order; the scheduled row is stored with type READY, never
        // STARTED.
        assertEquals(1, dataSource.query(table, listOf("name", "type"), listOf("scheduled", "READY")).size)
        assertEquals(0, dataSource.query(table, listOf("name", "type"), listOf("scheduled", "STARTED")).size)
        assertEquals(JobResultData(3, "JOB", 30, 1, "d", "p", "e"), results.getAll().single { it.taskId == 3L })
        results.clear()
        assertTrue(results.getAll().isEmpty())

        val receivers = receivers()
        receivers.add(ReceiverType.SCREEN)
        assertTrue(receivers.contains(ReceiverType.SCREEN))
        // remove returns the number of rows removed.
        assertEquals(1, receivers.remove(ReceiverType.SCREEN))
        assertFalse(receivers.contains(ReceiverType.SCREEN))
    }

    /** A task replaces the scheduled one of its name; a result updates its task's row; rebuilt stores drop running tasks and receivers. */
    @Test
    fun sameNameReplacesSameTaskUpdatesAndRebuiltStoresDropLiveRows() {
        tasks.saveTask(task(10, "rule"))
        tasks.saveTask(task(11, "rule"))
        // Only the later id remains under the name.
        assertEquals(listOf(11L), dataSource.query(ServiceLocator.getTaskTable(), listOf("name"), listOf("rule")).map { it.id })

        results.save(JobResultData(12, "A", 1, 1, "d", "p", "e"))
        results.save(JobResultData(12, "B", 2, 2, "d", "p", "e"))
        // The second result for task 12 replaces the first in its row.
        assertEquals(listOf("B"), dataSource.query(ServiceLocator.getJobResultTable(), listOf("task_id"), listOf("12")).map { it.jobName })

        tasks.addRunningTask(task(13, "live"))
        receivers().add(ReceiverType.POWER)
        val factory = ServiceLocator.taskFactory
        // Constructing this store is all that is needed: it drops the running-task rows, so task
        // 13 no longer counts as running.
        TaskStore(dataSource, TaskRowMapper(factory.jobFactory, factory.triggerFactory, factory.jobResultRepository),
            ServiceLocator.getActiveTaskTable(), ServiceLocator.getTaskTable())
        assertFalse(tasks.isTaskRunning(task(13, "live")))
        assertFalse(receivers().contains(ReceiverType.POWER))
    }
}
