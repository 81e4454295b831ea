/*
 * Throws IllegalArgumentException or IllegalStateException, with no message, when the expression
 * is false.
 */
package preconditions

object Checks {

    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }

    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}
