/*
 * An exception with no message or cause.
 */
package failures

class CredentialFailure : Exception()
