/*
 * Lets code in the screen package call TriggerType ScreenEvent.
 */
package app.sdk.agent.client.screen

typealias ScreenEvent = app.sdk.core.common.sensor.TriggerType
