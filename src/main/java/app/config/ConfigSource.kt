package app.config

/** Where a configuration comes from; [value] is the source's name. */
enum class ConfigSource(val value: String) {
    Defaults("defaults")
}
