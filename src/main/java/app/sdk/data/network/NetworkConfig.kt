package app.sdk.data.network

import app.sdk.core.network.NetworkFactory

/**
 * [timeoutMs] is the connect and the read timeout of each request, in milliseconds.
 */
class NetworkConfig(val timeoutMs: Int = 15_000) : NetworkFactory
