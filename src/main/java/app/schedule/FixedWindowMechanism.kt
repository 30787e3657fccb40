/*
 * Moves a schedule forward by basing each next run on the time the last run succeeded, so a late
 * run pushes back every later one. The injected tracker's currentTime is the clock used by restart
 * and isExecutionDue.
 */
package app.schedule

import app.receiver.store.BootTimeTracker

class FixedWindowMechanism(
    private val dateTimeRepository: BootTimeTracker,
) : ScheduleMechanism {

    override fun computeNextExecution(
        schedule: Schedule,
        runCount: Int,
        lastSuccessfulExecutionTime: Long,
    ): Schedule {
        // Example: a success at 10000 with a 5000 ms period gives a next execution time of 15000,
        // whatever the original start was.
        return schedule.copy(
            lastSuccessfulExecutionTime = lastSuccessfulExecutionTime,
            scheduleExecutionTime = lastSuccessfulExecutionTime + schedule.repeatPeriodInMillis,
            currentExecutionCount = runCount,
        )
    }

    override fun hasUsedAllRuns(schedule: Schedule): Boolean {
        // A repeatCount of -1 never runs out. A repeatCount of 0 stays open only until a success
        // is recorded; after that, any count of 0 or more counts as done.
        if (schedule.repeatCount == -1) return false
        if (schedule.repeatCount == 0 && schedule.lastSuccessfulExecutionTime == -1L) return false
        return schedule.currentExecutionCount >= schedule.repeatCount
    }

    override fun restart(schedule: Schedule): Schedule {
        val nextExecution = dateTimeRepository.currentTime + schedule.initialDelayInMillis
        return schedule.copy(
            timeAddedInMillis = dateTimeRepository.currentTime,
            scheduleExecutionTime = nextExecution,
            currentExecutionCount = 0,
        )
    }

    override fun isExecutionDue(schedule: Schedule): Boolean =
        dateTimeRepository.currentTime >= schedule.scheduleExecutionTime
}
