/*
 * Converts a schedule to a JSON object string of thirteen snake_case keys and back. TaskRowMapper
 * nests that string under its schedule key.
 */
package app.mapper

import app.schedule.Schedule
import app.schedule.ScheduleType
import org.json.JSONObject

/**
 * Writes a [Schedule] as a JSON object string, and reads it back.
 */
object ScheduleJsonMapper : TaskMapperRegistry<Schedule, String> {

    /**
     * Here the schedule is the input and the string is the output, so map writes and toRow, also
     * reached as reverseMap, reads.
     */
    override fun map(input: Schedule): String = JSONObject()
        .put("schedule_type", input.scheduleType.name)
        .put("time_added_in_millis", input.timeAddedInMillis)
        .put("initial_delay_in_millis", input.initialDelayInMillis)
        .put("repeat_period_in_millis", input.repeatPeriodInMillis)
        .put("repeat_count", input.repeatCount)
        .put("starting_execution_time", input.startingExecutionTime)
        .put("last_successful_execution_time", input.lastSuccessfulExecutionTime)
        .put("schedule_execution_time", input.scheduleExecutionTime)
        .put("current_execution_count", input.currentExecutionCount)
        .put("backoff_enabled", input.backoffEnabled)
        .put("reschedule_for_triggers", input.rescheduleForTriggers)
        .put("manual_execution", input.manualExecution)
        .put("consent_required", input.consentRequired)
        .toString()

    /**
     * Each of the thirteen keys must be present with a convertible value, or the org.json getter
     * throws JSONException, so a string missing any field fails as a whole.
     */
    override fun toRow(model: String): Schedule = with(JSONObject(model)) {
        // Arguments are positional, so they bind by order to Schedule's constructor parameters,
        // and any change to that order must be mirrored here.
        Schedule(
            ScheduleType.fromName(getString("schedule_type")),
            getLong("time_added_in_millis"),
            getLong("initial_delay_in_millis"),
            getLong("repeat_period_in_millis"),
            getInt("repeat_count"),
            getLong("starting_execution_time"),
            getLong("last_successful_execution_time"),
            getLong("schedule_execution_time"),
            getInt("current_execution_count"),
            getBoolean("backoff_enabled"),
            getBoolean("reschedule_for_triggers"),
            getBoolean("manual_execution"),
            getBoolean("consent_required"),
        )
    }
}
