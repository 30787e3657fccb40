/*
 * Gives StoreValidator a second name within this store package.
 */
package app.receiver.store

typealias TaskStateRepository = StoreValidator
