/*
 * A read-only map that keeps the insertion order of the entries it copies. It also exposes its key
 * set as a separate copied set, and create builds the map from an array of alternating keys and
 * values.
 */
package immutable

import java.util.Collections

/** A Map that offers no way to change it; iteration keeps the insertion order. */
class ArrayReadOnlyMap<K, V>(entries: Map<K, V>) : Map<K, V> by Collections.unmodifiableMap(LinkedHashMap(entries)) {

    override val keys: KeySet<K> = KeySet(Collections.unmodifiableSet(LinkedHashSet(entries.keys)))

    class KeySet<K>(private val elements: Set<K>) : Set<K> by elements {

        fun unmodifiableIterator(): Iterator<K> = elements.iterator()
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <K, V> create(size: Int, alternatingKeysAndValues: Array<Any>, duplicateKey: Any?): ArrayReadOnlyMap<K, V> {
            val entries = LinkedHashMap<K, V>(size)
            for (i in 0 until size) {
                entries[alternatingKeysAndValues[2 * i] as K] = alternatingKeysAndValues[2 * i + 1] as V
            }
            return ArrayReadOnlyMap(entries)
        }
    }
}
