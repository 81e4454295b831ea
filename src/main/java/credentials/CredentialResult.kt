/*
 * An empty class with no fields or methods.
 */
package credentials

class CredentialResult
