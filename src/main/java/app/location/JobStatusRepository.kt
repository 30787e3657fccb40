/*
 * Gathers task states from three tables into one list. Running and scheduled task rows go through
 * the task mapper and are tagged with their table name. Job result rows go through their own
 * mapper unchanged. Each call queries all three tables afresh.
 */
package app.location

import app.receiver.database.ReceiverDataSource
import app.receiver.database.entity.JobResultRow
import app.receiver.database.entity.TaskInfo
import app.receiver.database.table.DatabaseTable
import app.receiver.mapper.ValueCallbackMapper
import app.receiver.model.TaskResult
import app.receiver.store.TaskStateRepository

class JobStatusRepository(
    private val dataSource: ReceiverDataSource,
    private val taskMapper: ValueCallbackMapper<TaskInfo, TaskResult>,
    private val jobResultMapper: ValueCallbackMapper<JobResultRow, TaskResult>,
    private val currentlyRunningTasksTable: DatabaseTable<TaskInfo>,
    private val scheduledTasksTable: DatabaseTable<TaskInfo>,
    private val jobResultsTable: DatabaseTable<JobResultRow>
) : TaskStateRepository {
    override fun getTaskStates(): List<TaskResult> {
        // The order is fixed: running tasks, then scheduled tasks, then results. For example, 2
        // running, 1 scheduled and 3 result rows give 6 entries in that order.
        val states = ArrayList<TaskResult>()
        states.addAll(
            dataSource.query(
                table = currentlyRunningTasksTable
            )
                .map(taskMapper::map)
                .map {
                    // The tag overrides whatever subjectTable the mapper set, so callers can tell
                    // running rows from scheduled ones.
                    it.copy(
                        subjectTable =
                        "currently_running_tasks"
                    )
                }
        )
        states.addAll(
            dataSource.query(
                table = scheduledTasksTable
            )
                .map(taskMapper::map)
                .map {
                    it.copy(
                        subjectTable =
                        "scheduled_tasks"
                    )
                }
        )
        // Result rows get no subjectTable override, so they keep whatever jobResultMapper sets.
        states.addAll(
            dataSource.query(
                table = jobResultsTable
            )
                .map(jobResultMapper::map)
        )
        return states
    }

}
