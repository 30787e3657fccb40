package app.scheduling

import app.receiver.store.StoreFilter
import app.receiver.store.TaskStoreContract
import app.schedule.MechanismSelector
import task.trigger.TriggerChecker

/**
 * What the scheduler does with a task now.
 */
enum class ExecutionState {
    WAITING_FOR_TRIGGERS, EXECUTE_IMMEDIATELY, EXECUTE_IMMEDIATELY_IGNORE_DELAY, EXECUTE_LATER,
    SCHEDULE, DO_NOT_HAVE_CONSENT, DO_NOTHING
}

/**
 * Decides from consent, the task's triggers and its schedule whether a task runs now, later,
 * waits for its triggers, or not at all.
 */
class ExecutionDecider(
    val taskRepository: TaskStoreContract,
    private val privacyRepository: StoreFilter,
    private val triggerChecker: TriggerChecker,
    private val scheduleMechanisms: MechanismSelector,
) {

    /**
     * A manual task runs at once when its triggers are met. Any other task runs at once when it is
     * due, and later otherwise; a [reschedule] that is not due is scheduled.
     */
    fun getExecutionState(task: Task, reschedule: Boolean): ExecutionState {
        val schedule = task.schedule
        val mechanism = scheduleMechanisms.mechanismFor(schedule)
        return when {
            schedule.consentRequired && !privacyRepository.hasUserConsented() -> ExecutionState.DO_NOT_HAVE_CONSENT
            mechanism.hasUsedAllRuns(schedule) -> ExecutionState.DO_NOTHING
            !triggerChecker.canExecute(task) -> ExecutionState.WAITING_FOR_TRIGGERS
            schedule.manualExecution -> ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            mechanism.isExecutionDue(schedule) -> ExecutionState.EXECUTE_IMMEDIATELY
            reschedule -> ExecutionState.SCHEDULE
            else -> ExecutionState.EXECUTE_LATER
        }
    }
}
