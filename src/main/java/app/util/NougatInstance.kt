package app.util

import app.Platform

/** The instance InstanceHolder keeps from API 24: it knows its config source and platform. */
class NougatInstance(val configSource: String, val platform: Platform) : LegacyInstance()
