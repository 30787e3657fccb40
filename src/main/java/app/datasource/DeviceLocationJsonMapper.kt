/*
 * Turns a DeviceLocation into JSON text with the keys latitude, longitude and timestamp, and
 * parses such text back; both methods must keep the same key names.
 */
package app.datasource

import app.config.model.DeviceLocation
import app.receiver.mapper.TaskMapperRegistry
import org.json.JSONObject

/**
 * Writes a DeviceLocation as JSON text (map) and reads it back (toRow).
 */
class DeviceLocationJsonMapper : TaskMapperRegistry<DeviceLocation, String> {

    override fun map(input: DeviceLocation): String =
        JSONObject()
            .put("latitude", input.latitude)
            .put("longitude", input.longitude)
            .put("timestamp", input.timestamp)
            .toString()

    /**
     * Malformed text or a missing key makes JSONObject throw JSONException, so a bad stored string
     * fails here and gives no default values.
     */
    override fun toRow(model: String): DeviceLocation {
        val json = JSONObject(model)
        return DeviceLocation(json.getDouble("latitude"), json.getDouble("longitude"), json.getLong("timestamp"))
    }
}
