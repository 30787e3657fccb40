package app.receiver.store

import app.broadcast.ReceiverType
import app.receiver.database.DataSource
import app.receiver.database.entity.ReceiverRow
import app.receiver.database.table.DatabaseTable
import app.receiver.mapper.TaskMapperRegistry

class ReceiverRepositoryImpl(private val dataSource: DataSource,
                             private val mapper: TaskMapperRegistry<ReceiverRow, ReceiverType>,
                             private val databaseTable: DatabaseTable<ReceiverRow>) : StoreAdapter {

    /**
     * Registered receivers end with their process, so, like TaskStore's running tasks, rows from
     * before this instance are emptied: a stale row would make registerTrigger skip the receiver.
     */
    init {
        dataSource.deleteAll(databaseTable)
    }

    /**
     * Always returns 1, whatever the insert does.
     */
    override fun add(receiverType: ReceiverType): Long {
        val receiverRow = mapper.toRow(receiverType)
        val contentValues = databaseTable.toContentValues(receiverRow)
        dataSource.insert(databaseTable, contentValues)
        return 1L
    }

    override fun contains(receiverType: ReceiverType?): Boolean {
        if (receiverType == null) return false
        val items = dataSource.query(databaseTable, listOf("name"), listOf("${receiverType.name}"))
        // Exactly one row counts; zero rows or duplicate names both report false.
        return items.size == 1
    }

    override fun remove(receiverType: ReceiverType): Int {
        val receiverRow = mapper.toRow(receiverType)
        // Deletes by the id the mapper assigns to this type, not by name.
        return dataSource.deleteById(databaseTable, receiverRow.id)
    }
}
