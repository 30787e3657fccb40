package app.sdk.core.model

/**
 * The seven values of the API secret, in the order ApiSecretsLoader reads them: the client's hmac,
 * id, secret and code, the crash service's key (its DSN), and the api and data endpoints.
 */
data class ApiSecrets(
    val first: String,
    val second: String,
    val third: String,
    val fourth: String,
    val fifth: String,
    val sixth: String,
    val seventh: String
) {
    val clientId: String get() = second

    val clientSecret: String get() = third

    val apiKey: String get() = fifth
}
