/*
 * Makes BroadcastReceiverStoreImpl another name for ReceiverRegistry, the same type.
 */
package app.cache

typealias BroadcastReceiverStoreImpl = app.location.ReceiverRegistry
