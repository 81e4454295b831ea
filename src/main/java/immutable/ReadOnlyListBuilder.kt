/*
 * Collects strings in order, then copies them into a read-only list.
 */
package immutable

class ReadOnlyListBuilder(expectedSize: Int) {

    private val elements = ArrayList<String>(expectedSize)

    fun add(element: String): ReadOnlyListBuilder = apply { elements.add(element) }

    fun build(): ReadOnlyList<String> = ReadOnlyList.copyOf(elements)
}
