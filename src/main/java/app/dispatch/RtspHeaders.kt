package app.dispatch

import android.net.Uri
import builders.HeaderBuilder
import immutable.ArrayReadOnlyMap
import immutable.ReadOnlyList

/** RTSP headers under their standard names, in the order they were added. */
class RtspHeaders(builder: HeaderBuilder) {

    @JvmField
    val namedHeaders = NamedHeaders(ArrayReadOnlyMap(builder.headers.mapValues { ReadOnlyList.copyOf(it.value) }))

    /** The last value of the header, or null. */
    fun get(name: String): String? = namedHeaders.get(convertToStandardName(name)).lastOrNull()

    class NamedHeaders(@JvmField val map: ArrayReadOnlyMap<String, List<String>>) {

        /** Every value of the header, empty when there is none. */
        fun get(name: String): List<String> = map[name] ?: emptyList()
    }

    companion object {
        private val STANDARD_NAMES = listOf(
            "Accept", "Authorization", "Content-Base", "Content-Length", "Content-Type", "CSeq", "Location", "Public",
            "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate",
        )

        fun convertToStandardName(name: String): String =
            STANDARD_NAMES.firstOrNull { it.equals(name, ignoreCase = true) } ?: name
    }
}

class RtspRequest(
    @JvmField val uri: Uri,
    @JvmField val method: Int,
    @JvmField val headers: RtspHeaders,
    @JvmField val messageBody: String,
)
