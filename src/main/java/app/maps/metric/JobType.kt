package app.maps.metric

/**
 * The jobs a task can run, by name.
 */
enum class JobType {
    SEND_RESULTS
}
