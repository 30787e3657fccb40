package app.config.model

/**
 * The "content" object of a config: its identity and, in features, its "config" object.
 */
data class ConfigData(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int,
    val configHash: String,
    val cohortId: String,
    val features: ConfigFeatures
)
