package app.mapper

import app.broadcast.ReceiverType
import app.receiver.database.entity.ReceiverRow
import app.receiver.mapper.TaskMapperRegistry

/**
 * Stores a receiver type as a row whose id is the type's position and whose name is the type's
 * name.
 */
class ReceiverRowMapper : TaskMapperRegistry<ReceiverRow, ReceiverType> {

    override fun map(input: ReceiverRow): ReceiverType = ReceiverType.valueOf(input.name)

    override fun toRow(model: ReceiverType): ReceiverRow = ReceiverRow(model.ordinal.toLong(), model.name)
}
