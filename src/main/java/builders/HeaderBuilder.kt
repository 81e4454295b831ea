package builders

import app.dispatch.RtspHeaders
import preconditions.Checks

/** Collects RTSP headers under their standard names, in the order they are added. */
class HeaderBuilder(@JvmField val type: Int) {

    @JvmField
    val headers = LinkedHashMap<String, MutableList<String>>()

    /** Starts the headers of an outgoing message with CSeq, User-Agent and, once known, Session. */
    constructor(userAgent: String, sessionId: String?, cSeq: Int) : this(11) {
        add("CSeq", cSeq.toString())
        add("User-Agent", userAgent)
        if (sessionId != null) add("Session", sessionId)
    }

    fun add(name: String, value: String): HeaderBuilder = apply {
        headers.getOrPut(RtspHeaders.convertToStandardName(name.trim())) { ArrayList() }.add(value.trim())
    }

    /** Adds lines of the form "Name: value". */
    fun addAllHeaderLines(lines: List<String>): HeaderBuilder = apply {
        for (line in lines) {
            val parts = line.split(":", limit = 2)
            Checks.checkArgument(parts.size == 2)
            add(parts[0], parts[1])
        }
    }
}
