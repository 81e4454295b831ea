/*
 * A single-method callback that takes one value of any type, which may be null.
 */
package function

fun interface ValueCallback {
    fun accept(value: Any?)
}
