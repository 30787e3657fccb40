/*
 * Lets receiver code name the core domain TaskResult.
 */
package app.receiver.model

typealias TaskResult = app.sdk.core.domain.model.TaskResult
