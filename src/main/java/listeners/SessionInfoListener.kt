/*
 * Receives a failure message and its cause, which may be null.
 */
package listeners

interface SessionInfoListener {
    fun onRequestFailed(message: String, cause: Throwable?)
}
