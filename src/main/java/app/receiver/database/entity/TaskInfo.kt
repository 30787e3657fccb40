/*
 * Lets receiver database code name the core TaskInfo row.
 */
package app.receiver.database.entity

typealias TaskInfo = app.sdk.core.domain.data.row.TaskInfo
