/*
 * Another name for StoreContract, the store jobs read results from.
 */
package app.receiver.store

typealias JobResultRepositoryContract = StoreContract
