package immutable

/** A List that offers no way to change it. */
abstract class ReadOnlyList<out E> : AbstractList<E>() {

    companion object {
        fun <E> copyOf(elements: Collection<E>): ReadOnlyList<E> =
            elements as? ReadOnlyList<E> ?: ArrayReadOnlyList(elements.toTypedArray<Any?>())
    }
}
