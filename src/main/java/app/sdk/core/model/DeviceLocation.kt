/*
 * Makes the config model's DeviceLocation available under the core model package.
 */
package app.sdk.core.model

typealias DeviceLocation = app.config.model.DeviceLocation
