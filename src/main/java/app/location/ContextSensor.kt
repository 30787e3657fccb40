/*
 * A SensorBase subclass holding a Context and a nullable last string.
 */
package app.location

import android.content.Context
import app.sensor.SensorBase

class ContextSensor(val context: Context) : SensorBase() {
    var lastValue: String? = null
}
