/*
 * Returns the credential callback it was constructed with.
 */
package controllers

import credentials.CredentialCallback

class CallbackController(private val callback: CredentialCallback) {

    fun currentCallback(): CredentialCallback = callback
}
