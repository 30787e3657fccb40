package app.config.json

/**
 * Maps the config text to its model (parseConfig) and back (serializeConfig).
 */
interface ConfigMapper {
    fun parseConfig(input: Any): Any

    fun serializeConfig(input: Any): Any
}
