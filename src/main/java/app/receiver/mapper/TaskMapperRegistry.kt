package app.receiver.mapper

/**
 * Maps a stored value [R] to its model [M] ([map], also named [toModel]) and back ([toRow], also
 * named [reverseMap]).
 */
interface TaskMapperRegistry<R, M> : ValueCallbackMapper<R, M> {

    fun toRow(model: M): R

    fun toModel(row: R): M = map(row)

    fun reverseMap(model: M): R = toRow(model)
}
