package app.sdk.core.network

/**
 * The settings a network client is built from (NetworkConfig).
 */
interface NetworkFactory
