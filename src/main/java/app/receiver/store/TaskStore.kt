/*
 * Keeps Task records in two DataSource tables, scheduled and currently running, writing rows made
 * by taskMapper.reverseMap and reading them back with map. Construction empties the running table;
 * after that each method that touches the tables runs inside synchronized(dataSource), so such
 * calls on one DataSource instance are serialized. Scheduled writes delete existing rows by id,
 * and in saveTask also by name, before inserting.
 */
package app.receiver.store

import android.database.sqlite.SQLiteException
import app.scheduling.Task
import app.sdk.core.database.DataSource
import app.sdk.core.database.entity.TaskInfo
import app.sdk.core.database.table.DatabaseTable
import app.sdk.core.mapper.TaskMapperRegistry
import task.trigger.Trigger

internal class TaskStore(
    private val dataSource: DataSource,
    private val taskMapper: TaskMapperRegistry<TaskInfo, Task>,
    private val currentlyRunningTasksTable: DatabaseTable<TaskInfo>,
    private val scheduledTasksTable: DatabaseTable<TaskInfo>
) : TaskStoreContract {

    /**
     * Runs without the dataSource lock; a TaskStore built later on the same table also clears rows
     * recorded through an earlier one.
     */
    init {
        //Delete all records from currentTasks table at startup
        dataSource.deleteAll(currentlyRunningTasksTable)
    }

    override fun addRunningTask(task: Task): Long {
        synchronized(dataSource) {
            // The stored row comes from a copy with initialState STARTED, whatever state the
            // passed task held; the method returns 1L, not an insert id.
            val newTask = task.copy(initialState = Task.TaskState.STARTED)
            val taskRow = taskMapper.reverseMap(newTask)
            val mutableValues = currentlyRunningTasksTable.toContentValues(taskRow)
            dataSource.insert(currentlyRunningTasksTable, mutableValues)
            return 1L
        }
    }

    override fun saveTask(task: Task): Long {
        synchronized(dataSource) {
            val taskRow = taskMapper.reverseMap(task)
            // Search for any tasks with the same task name
            val taskToReplace = findScheduledTask(task)
            // Example: saving taskId 7 named sync while taskId 3 is named sync deletes ids 3 and
            // 7, then inserts. With no same-name row, nothing is deleted.
            if (taskToReplace != null) {
                // An SQLiteException from either delete is ignored and the insert still runs; if
                // the first delete throws, the second is skipped.
                try {
                    // Delete the old task because the only state we want to keep if the new one's.
                    dataSource.deleteById(scheduledTasksTable, taskToReplace.taskId)
                    dataSource.deleteById(scheduledTasksTable, task.taskId)
                } catch (e: SQLiteException) {
                }
            }
            val mutableValues = scheduledTasksTable.toContentValues(taskRow)
            dataSource.insert(scheduledTasksTable, mutableValues)
            return 1L
        }
    }

    /**
     * Reads only the scheduled table by taskId; -1 means no row there has that id.
     */
    override fun getTaskState(task: Task): Int {
        synchronized(dataSource) {
            val scheduledRow = dataSource.findById(scheduledTasksTable, task.taskId)
            return scheduledRow?.state ?: -1
        }
    }

    override fun findScheduledTask(task: Task): Task? {
        synchronized(dataSource) {
            // Matches rows whose name column equals taskName; of several matches only the first
            // that query returns is mapped.
            val selection = "name"
            val selectionColumns = listOf(selection)
            val selectionArgs = listOf(task.taskName)
            val scheduledTasksFound =
                dataSource.query(scheduledTasksTable, selectionColumns, selectionArgs)
            if (scheduledTasksFound.isNotEmpty()) {
                return taskMapper.map(scheduledTasksFound.first())
            }
            return null
        }
    }

    override fun isTaskRunning(task: Task): Boolean {
        synchronized(dataSource) {
            val currentlyRunningTasks = dataSource.query(
                currentlyRunningTasksTable
            )
            // Compares names, not ids, so a running row with the same name but another taskId also
            // counts.
            return currentlyRunningTasks.any {
                it.name == task.taskName
            }
        }
    }

    /**
     * Deletes the running row with this id and returns what deleteById reports.
     */
    override fun deleteRunningTask(task: Task): Int {
        synchronized(dataSource) {
            return dataSource.deleteById(currentlyRunningTasksTable, task.taskId)
        }
    }

    override fun deleteScheduledTask(task: Task): Int {
        synchronized(dataSource) {
            return dataSource.deleteById(scheduledTasksTable, task.taskId)
        }
    }

    internal fun removeRunningTask(task: Task): Long {
        synchronized(dataSource) {
            dataSource.deleteById(scheduledTasksTable, task.taskId)

            val taskRow = taskMapper.reverseMap(task)
            val mutableValues = scheduledTasksTable.toContentValues(taskRow)
            dataSource.insert(scheduledTasksTable, mutableValues)
            return 1L
        }
    }

    /**
     * Unlike saveTask, nothing is looked up by name and no SQLiteException is caught, so a failing
     * delete stops before the insert.
     */
    override fun replaceTask(oldTask: Task, newTask: Task): Long {
        synchronized(dataSource) {
            dataSource.deleteById(
                scheduledTasksTable,
                oldTask.taskId
            )

            // Remove the new task in case it was saved before
            dataSource.deleteById(
                scheduledTasksTable,
                newTask.taskId
            )

            val taskRow = taskMapper.reverseMap(newTask)
            val mutableValues = scheduledTasksTable.toContentValues(taskRow)
            dataSource.insert(scheduledTasksTable, mutableValues)
            return 1L
        }
    }

    override fun getScheduledTasks(): List<Task> {
        synchronized(dataSource) {
            val scheduledTasksFound = dataSource.query(
                scheduledTasksTable
            )
            return scheduledTasksFound.map { taskMapper.map(it) }
        }
    }

    override fun getRunningTasks(): List<Task> {
        synchronized(dataSource) {
            val currentlyRunningTasksFound = dataSource.query(
                currentlyRunningTasksTable
            )
            return currentlyRunningTasksFound.map { taskMapper.map(it) }
        }
    }

    /**
     * Counts entries equal to trigger in both trigger lists of every task; execute [T, T] and
     * interrupt [T] on one task, plus interrupt [T] on another, give 4.
     */
    internal fun List<Task>.countMatchingConstraints(trigger: Trigger): Int {
        var count = 0
        this.forEach { task ->
            count += task.executeTriggers.filter { it == trigger }.size
            count += task.interruptionTriggers.filter { it == trigger }.size
        }
        return count
    }
}
