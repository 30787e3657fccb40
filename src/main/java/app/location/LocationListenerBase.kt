/*
 * An abstract SensorBase that gives subclasses a shared StoreCallbacks repository.
 */
package app.location

import app.receiver.store.StoreCallbacks
import app.sensor.SensorBase

abstract class LocationListenerBase(val locationRepository: StoreCallbacks)
    : SensorBase()
