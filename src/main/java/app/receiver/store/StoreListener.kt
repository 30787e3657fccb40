package app.receiver.store

/**
 * Sealed with no members, so implementations must share this package and module.
 */
internal sealed interface StoreListener
