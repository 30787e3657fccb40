/*
 * Gives app.storage.DataMapper this name inside the app.task package.
 */
package app.task

typealias TaskInfoMapper = app.storage.DataMapper
