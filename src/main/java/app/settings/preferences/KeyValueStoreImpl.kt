package app.settings.preferences

typealias KeyValueStoreImpl = app.settings.storage.KeyValueStore
