/*
 * Exposes the stored task row TaskInfo under the entity package.
 */
package app.sdk.core.database.entity

typealias TaskInfo = app.sdk.core.domain.data.row.TaskInfo
