/*
 * Exposes app.sensor.SensorBase under the sensor package as SensorBase.
 */
package app.sdk.core.common.sensor

typealias SensorBase = app.sensor.SensorBase
