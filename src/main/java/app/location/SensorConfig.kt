package app.location

class SensorConfig {
    /**
     * The value is read once, when each instance is built.
     */
    val refreshInterval: Int = c.d.a.c.d.e.f
}
