/*
 * Loads the given secrets through ApiSecretsLoader, then runs the callback.
 */
package app.sdk.core

import app.device.ServiceLocator

class StoreThenRunAction(val value: String, val callback: () -> Unit): () -> Unit {
    override fun invoke() {
        ServiceLocator.apiSecretsLoader().loadApiSecrets(value)

        callback()
    }
}
