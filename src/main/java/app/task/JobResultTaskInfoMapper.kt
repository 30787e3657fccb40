/*
 * Gives app.storage.ResultMapper this name inside the app.task package.
 */
package app.task

typealias JobResultTaskInfoMapper = app.storage.ResultMapper
