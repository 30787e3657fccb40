package app.receiver.database.entity

/**
 * A registered broadcast receiver type: [id] is the id its mapper gives the type, [name] the
 * type's name (the column it is looked up by).
 */
data class ReceiverRow(
    val id: Long,
    val name: String
)
