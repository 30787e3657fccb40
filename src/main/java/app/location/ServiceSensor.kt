package app.location

import app.sensor.SensorBase

/**
 * Adds nothing to SensorBase; all behaviour comes from the base class.
 */
class ServiceSensor : SensorBase() {

}
