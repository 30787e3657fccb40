package app.util

/** The instance InstanceHolder keeps below API 24. */
open class LegacyInstance
