/*
 * Keeps creation extras in an insertion-ordered map; equality, hashing and text all come from that
 * map alone.
 */
package app.extras

import java.util.LinkedHashMap

abstract class CreationExtras {

    @JvmField
    val extras: LinkedHashMap<Any?, Any?> = LinkedHashMap()

    final override fun equals(other: Any?): Boolean =
        other is CreationExtras && extras == other.extras

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"
}
