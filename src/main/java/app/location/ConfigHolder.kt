/*
 * Holds mutable location settings, with all three flags false by default.
 */
package app.location

import app.domain.model.LocationSettings
import app.receiver.store.StoreListener

class ConfigHolder : StoreListener {
    var config: LocationSettings = LocationSettings(false, false, false)
}
