/*
 * Makes LocationValidator here another name for the monitor LocationValidator, the same type.
 */
package app.domain.validator

typealias LocationValidator = app.location.monitor.LocationValidator
