package app.config.model

/**
 * What ConfigJsonConverter makes of a config text: the parsed config, or the reason it failed.
 */
sealed class ConfigMapResponse {
    data class Success(val configData: ConfigData) : ConfigMapResponse()

    data class ConfigError(val reason: String) : ConfigMapResponse()
}
