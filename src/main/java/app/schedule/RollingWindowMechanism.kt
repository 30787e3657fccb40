/*
 * Moves a schedule forward on a fixed grid that starts at the time it was added plus its initial
 * delay, so a late run does not shift later ones. Restart moves the start of that grid to the
 * tracker's current time.
 */
package app.schedule

import app.receiver.store.BootTimeTracker

class RollingWindowMechanism(
    private val dateTimeRepository: BootTimeTracker,
) : ScheduleMechanism {

    override fun computeNextExecution(
        schedule: Schedule,
        runCount: Int,
        lastSuccessfulExecutionTime: Long,
    ): Schedule {
        val initialDateTime = schedule.timeAddedInMillis + schedule.initialDelayInMillis
        // Example: added at 1000, delay 500, period 2000 and runCount 3 give 1500 + 3 × 2000 =
        // 7500. The Int-by-Long product is computed as a Long.
        val nextDateTime = initialDateTime + (runCount * schedule.repeatPeriodInMillis)
        return schedule.copy(
            lastSuccessfulExecutionTime = lastSuccessfulExecutionTime,
            scheduleExecutionTime = nextDateTime,
            currentExecutionCount = runCount,
        )
    }

    override fun hasUsedAllRuns(schedule: Schedule): Boolean {
        if (schedule.repeatCount == -1) return false
        if (schedule.repeatCount == 0 && schedule.lastSuccessfulExecutionTime == -1L) return false
        return schedule.currentExecutionCount >= schedule.repeatCount
    }

    override fun restart(schedule: Schedule): Schedule {
        // The clock is read once, so timeAddedInMillis and the first execution time share the same
        // instant.
        val currentTimeInMillis = dateTimeRepository.currentTime
        return schedule.copy(
            timeAddedInMillis = currentTimeInMillis,
            scheduleExecutionTime = currentTimeInMillis + schedule.initialDelayInMillis,
            currentExecutionCount = 0,
        )
    }

    override fun isExecutionDue(schedule: Schedule): Boolean =
        dateTimeRepository.currentTime >= schedule.scheduleExecutionTime
}
