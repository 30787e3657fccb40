/*
 * Gives app.sensor.SensorBase this name inside the app.task.sensor package.
 */
package app.task.sensor

typealias SensorBase = app.sensor.SensorBase
