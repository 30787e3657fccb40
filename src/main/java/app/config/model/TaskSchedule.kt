package app.config.model

/**
 * The schedule of a config task; scheduleType names the window mechanism (ROLLING_WINDOW unless
 * the config says otherwise).
 */
data class TaskSchedule(
    val initialDelayInMs: Long,
    val repeatPeriodInMs: Long,
    val repeatCount: Int,
    val backoffEnabled: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val scheduleType: String
)
