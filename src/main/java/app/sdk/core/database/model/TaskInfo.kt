/*
 * Exposes the same stored task row, TaskInfo, under the model package.
 */
package app.sdk.core.database.model

typealias TaskInfo = app.sdk.core.domain.data.row.TaskInfo
