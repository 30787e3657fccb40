/*
 * Makes DeviceLocation in the domain model another name for the config model's DeviceLocation.
 */
package app.domain.model

typealias DeviceLocation = app.config.model.DeviceLocation
