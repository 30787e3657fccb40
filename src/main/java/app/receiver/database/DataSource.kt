/*
 * Makes the core DataSource usable under this package's name.
 */
package app.receiver.database

typealias DataSource = app.sdk.core.domain.data.DataSource
