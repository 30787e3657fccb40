/*
 * Names the location monitor's validator and expiry task in the receiver package.
 */
package app.receiver.validation

typealias LocationValidator = app.location.monitor.LocationValidator

typealias LocationValidationTask = app.location.monitor.LocationExpiryTask
