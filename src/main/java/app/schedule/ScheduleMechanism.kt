/*
 * Operations a schedule mechanism supplies: computing the next run, checking whether a run is due
 * or all runs are used, and restarting.
 */
package app.schedule

interface ScheduleMechanism {

    fun computeNextExecution(
        schedule: Schedule,
        runCount: Int,
        lastSuccessfulExecutionTime: Long,
    ): Schedule

    fun isExecutionDue(schedule: Schedule): Boolean

    fun hasUsedAllRuns(schedule: Schedule): Boolean

    fun restart(schedule: Schedule): Schedule
}
