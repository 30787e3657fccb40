/*
 * Makes ContentRepositoryImpl another name for JobStatusRepository, the same type.
 */
package app.location

typealias ContentRepositoryImpl = JobStatusRepository
