/*
 * The core generic table contract, named here for the receiver's tables.
 */
package app.receiver.database.table

typealias DatabaseTable<T> = app.sdk.core.domain.data.table.DatabaseTable<T>
