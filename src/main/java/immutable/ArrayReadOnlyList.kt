/*
 * A fixed-size list that reads elements from the backing array, casting each one on access.
 */
package immutable

class ArrayReadOnlyList<out E>(private val elements: Array<Any?>) : ReadOnlyList<E>() {

    override val size: Int
        get() = elements.size

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E = elements[index] as E

    companion object {
        @JvmField
        val EMPTY = ArrayReadOnlyList<Nothing>(arrayOf())
    }
}
