package app.jobs.core

/**
 * Generic over the result type and declares no members of its own.
 */
interface JobResultCallback<Result : JobResult>
