/*
 * Empty marker type; TriggerManager casts it to SensorDataSource before use.
 */
package task.trigger

interface DataSource {
}
