/*
 * Exposes the generic table interface here and keeps its row type parameter.
 */
package app.sdk.core.database.table

typealias DatabaseTable<T> = app.sdk.core.domain.data.table.DatabaseTable<T>
