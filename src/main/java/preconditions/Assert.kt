/*
 * Throws an AssertionError with the given message when the condition is false.
 */
package preconditions

object Assert {

    fun hardAssert(message: String, condition: Boolean) {
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: $message")
    }
}
