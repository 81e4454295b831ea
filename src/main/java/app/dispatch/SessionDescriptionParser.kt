/*
 * Extracts the control URI of each track from SDP text split on CRLF. Each m= line starts a track
 * with an empty control, and a later control: attribute sets it, so "m=video…" followed by
 * "a=control:trackID=0" gives ["trackID=0"].
 */
package app.dispatch

import java.util.regex.Pattern
import parsing.MalformedDataException

object SessionDescriptionParser {

    private val SDP_LINE_PATTERN = Pattern.compile("([a-z])=(.*)")

    /** Returns the control URI of each media description ("m=" line) of the SDP text. */
    fun parse(sdp: String): List<String> {
        val mediaControls = ArrayList<String>()
        for (line in sdp.split(RtspMessageUtil.LINE_SEPARATOR)) {
            if (line.isEmpty()) continue
            val matcher = SDP_LINE_PATTERN.matcher(line)
            if (!matcher.matches()) throw MalformedDataException.create("Malformed SDP line: $line", null)
            val value = matcher.group(2)!!
            if (matcher.group(1) == "m") {
                mediaControls.add("")
            } else if (value.startsWith("control:") && mediaControls.isNotEmpty()) {
                // This replaces the last track's control; a control line before any m= line is
                // session-level and is skipped.
                mediaControls[mediaControls.size - 1] = value.substring("control:".length)
            }
        }
        return mediaControls
    }
}
