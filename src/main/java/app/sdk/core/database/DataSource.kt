/*
 * Gives the domain DataSource interface a name in the database package.
 */
package app.sdk.core.database

typealias DataSource = app.sdk.core.domain.data.DataSource
