/*
 * Lets receiver database code name the core job result row.
 */
package app.receiver.database.entity

typealias JobResultRow = app.sdk.core.domain.data.row.JobResultRow
