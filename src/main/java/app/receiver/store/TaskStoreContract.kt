package app.receiver.store

/**
 * Has no members and is implemented by TaskStore.
 */
internal interface TaskStoreContract
