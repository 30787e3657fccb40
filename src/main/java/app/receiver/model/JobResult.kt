/*
 * Lets receiver code name the core JobResult type.
 */
package app.receiver.model

typealias JobResult = app.jobs.core.JobResult
