/*
 * Lets receiver code name the config model's DeviceLocation.
 */
package app.receiver.model

typealias DeviceLocation = app.config.model.DeviceLocation
