/*
 * Store type with no members, which ReceiverManager casts to BroadcastReceiverStoreImpl.
 */
package app.receiver.store

interface BroadcastReceiverStore {

}
