/*
 * Names the two schedule modes. Unlike valueOf, fromName falls back to ROLLING_WINDOW for any name
 * it does not match.
 */
package app.schedule

enum class ScheduleType {
    ROLLING_WINDOW, FIXED_WINDOW;

    companion object {
        fun fromName(rawType: String): ScheduleType {
            return entries.find { it.name == rawType } ?: ROLLING_WINDOW
        }
    }
}
