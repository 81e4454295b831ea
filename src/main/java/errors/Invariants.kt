/*
 * fail always throws an IllegalStateException that has no message.
 */
package errors

object Invariants {

    fun fail() {
        throw IllegalStateException()
    }
}
