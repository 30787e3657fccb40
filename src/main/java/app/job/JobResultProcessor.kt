/*
 * Makes JobResultProcessor here another name for the core JobResultProcessor, the same type.
 */
package app.job

typealias JobResultProcessor = app.jobs.core.JobResultProcessor
