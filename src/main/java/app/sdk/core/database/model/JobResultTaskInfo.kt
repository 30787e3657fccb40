/*
 * Names the saved job result row, JobResultRow, JobResultTaskInfo here.
 */
package app.sdk.core.database.model

typealias JobResultTaskInfo = app.sdk.core.domain.data.row.JobResultRow
