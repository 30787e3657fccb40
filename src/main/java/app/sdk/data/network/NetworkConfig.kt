package app.sdk.data.network

import app.sdk.core.network.NetworkFactory

/**
 * [config] is the connect and the read timeout of each request, in milliseconds.
 */
class NetworkConfig(val config: Int = 15_000) : NetworkFactory
