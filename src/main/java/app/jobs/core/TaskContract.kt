package app.jobs.core

/**
 * Empty contract. Job holds its observer as this type and casts it to Task.
 */
interface TaskContract
