/*
 * Returns one of the two injected mechanisms, chosen by the schedule's scheduleType. The when has
 * a branch for each enum value.
 */
package app.schedule

class MechanismSelector(
    private val rollingWindowMechanism: ScheduleMechanism,
    private val fixedWindowMechanism: ScheduleMechanism,
) {

    fun mechanismFor(schedule: Schedule): ScheduleMechanism {
        return when (schedule.scheduleType) {
            ScheduleType.ROLLING_WINDOW -> rollingWindowMechanism
            ScheduleType.FIXED_WINDOW -> fixedWindowMechanism
        }
    }
}
