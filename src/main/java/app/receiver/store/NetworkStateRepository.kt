/*
 * Gives StoreObserver a second name within this store package.
 */
package app.receiver.store

typealias NetworkStateRepository = StoreObserver
