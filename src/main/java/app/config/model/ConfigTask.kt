package app.config.model

/**
 * A pre-configured task of the config: its jobs and trigger names, by name.
 */
data class ConfigTask(
    val name: String,
    val dataEndpoint: String?,
    val schedule: TaskSchedule,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>
)
