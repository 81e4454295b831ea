/*
 * Parses the Range and RTP-Info header values of a PLAY response. These give the playback start
 * time and, for each track, its starting sequence number and RTP timestamp. Malformed input throws
 * MalformedDataException.
 */
package app.dispatch

import android.net.Uri
import immutable.ReadOnlyList
import java.util.regex.Pattern
import parsing.MalformedDataException

/** The start of playback that a Range header gives. */
class RtspSessionTiming(@JvmField val startTimeMs: Long) {

    companion object {
        /**
         * A timing that starts at 0 ms.
         */
        @JvmField val DEFAULT = RtspSessionTiming(0)
        /**
         * Group 1 is the start, either "now" or decimal seconds; the end after the dash is matched
         * but never read.
         */
        private val NPT_RANGE_PATTERN = Pattern.compile("npt=(now|\\d+(?:\\.\\d+)?)-(.*)")

        /** Parses "npt=5.5-" and the like; "now" starts at 0. */
        fun parseTiming(range: String): RtspSessionTiming {
            val matcher = NPT_RANGE_PATTERN.matcher(range)
            if (!matcher.matches()) throw MalformedDataException.create("Invalid Range header: $range", null)
            val start = matcher.group(1)!!
            // Seconds become ms, so "npt=5.5-" gives 5500 and "npt=10-20" gives 10000.
            return RtspSessionTiming(if (start == "now") 0 else (start.toDouble() * 1000).toLong())
        }
    }
}

/** One track's entry of an RTP-Info header. */
class RtspTrackTiming(@JvmField val uri: Uri, @JvmField val sequenceNumber: Int, @JvmField val rtpTimestamp: Long) {

    companion object {
        /** Parses the comma-separated entries "url=…;seq=…;rtptime=…". */
        fun parseTrackTiming(sessionUri: Uri, rtpInfo: String): ReadOnlyList<RtspTrackTiming> {
            val timings = ArrayList<RtspTrackTiming>()
            for (entry in rtpInfo.split(",")) {
                val attributes = HashMap<String, String>()
                for (attribute in entry.split(";")) {
                    val parts = attribute.trim().split("=", limit = 2)
                    if (parts.size != 2) throw MalformedDataException.create("Invalid RTP-Info: $rtpInfo", null)
                    attributes[parts[0]] = parts[1]
                }
                // A missing url, seq or rtptime throws NullPointerException, and a non-number
                // throws NumberFormatException; both are rethrown as MalformedDataException.
                try {
                    val uri = RtspMessageUtil.resolveUri(sessionUri, attributes["url"]!!)
                    timings.add(RtspTrackTiming(uri, attributes["seq"]!!.toInt(), attributes["rtptime"]!!.toLong()))
                } catch (e: RuntimeException) {
                    throw MalformedDataException.create("Invalid RTP-Info: $rtpInfo", e)
                }
            }
            return ReadOnlyList.copyOf(timings)
        }
    }
}
