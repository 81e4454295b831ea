package rpc

import java.nio.charset.Charset

/** Ordered name/value pairs of an RPC's headers; names are ASCII. */
class RpcMetadata {

    private val keys = ArrayList<ByteArray>()
    private val values = ArrayList<ByteArray>()

    val keyCount: Int
        get() = keys.size

    fun keyBytes(index: Int): ByteArray = keys[index]

    fun put(key: AsciiKey, value: String) {
        keys.add(key.name.toByteArray(Charsets.US_ASCII))
        values.add(value.toByteArray(key.marshaller))
    }

    /** The last value under the key's name, or null. */
    operator fun get(key: AsciiKey): String? {
        val name = key.name.toByteArray(Charsets.US_ASCII)
        val index = keys.indexOfLast { it.contentEquals(name) }
        return if (index < 0) null else String(values[index], key.marshaller)
    }

    companion object {
        /** Values as text. */
        @JvmField val TEXT_MARSHALLER: Charset = Charsets.US_ASCII
    }
}

class AsciiKey(@JvmField val name: String, @JvmField val marshaller: Charset)
