/*
 * Stores job results in one table through a DataSource. On save, it updates the first row already
 * held for the task id or inserts a new one. It can also read every row back as models and clear
 * the table. Each method locks on dataSource, so the query-then-write in save cannot interleave
 * with the other methods.
 */
package app.receiver.store

import app.receiver.database.DataSource
import app.receiver.database.entity.JobResultRow
import app.receiver.database.table.DatabaseTable
import app.receiver.mapper.TaskMapperRegistry
import app.receiver.model.JobResult

class JobResultRepository(private val dataSource: DataSource,
                          private val mapper: TaskMapperRegistry<JobResultRow, JobResult>,
                          private val jobResultsTasksTable: DatabaseTable<JobResultRow>) :
        JobResultRepositoryContract {

    override fun save(jobResult: JobResult): Long = synchronized(dataSource) {
        val oldTasks = dataSource.query(jobResultsTasksTable, listOf("task_id"), listOf("${jobResult.taskId}"))
        // Returns the count from update, 1 after an insert, or -1 when the mapper yields no row.
        mapper.toRow(jobResult)?.run {
            val contentValues = jobResultsTasksTable.toContentValues(this)

            val currentModel = if (oldTasks.isNotEmpty()) oldTasks[0] else null
            return@run if (currentModel != null) {
                dataSource.update(jobResultsTasksTable, currentModel.id, contentValues).toLong()
            } else {
                dataSource.insert(jobResultsTasksTable, contentValues)
                1L
            }
        } ?: -1L
    }

    override fun getAll(): List<JobResult> = synchronized(dataSource) {
        dataSource
                .query(jobResultsTasksTable)
                .mapNotNull { mapper.toModel(it) }
    }

    override fun clear() {
        synchronized(dataSource) {
            dataSource.deleteAll(jobResultsTasksTable)
        }
    }
}
