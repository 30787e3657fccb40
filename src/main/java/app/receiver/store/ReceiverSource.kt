package app.receiver.store

/**
 * Declares no members, so it only marks implementing types.
 */
interface ReceiverSource {

}
