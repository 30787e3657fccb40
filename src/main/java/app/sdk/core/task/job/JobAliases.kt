/*
 * Names the jobs core result types within the task job package.
 */
package app.sdk.core.task.job

typealias JobResult = app.jobs.core.JobResult
typealias JobResultCallback<Result> = app.jobs.core.JobResultCallback<Result>
