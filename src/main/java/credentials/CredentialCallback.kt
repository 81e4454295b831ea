/*
 * Receives either a credential result or an error value.
 */
package credentials

interface CredentialCallback {
    fun onResult(result: CredentialResult?)
    fun deliverError(error: Any?)
}
