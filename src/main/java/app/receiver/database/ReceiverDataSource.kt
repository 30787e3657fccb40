/*
 * A second name for the same core DataSource as DataSource.
 */
package app.receiver.database

typealias ReceiverDataSource = app.sdk.core.domain.data.DataSource
