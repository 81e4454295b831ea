package app.dispatch

import java.io.IOException

/** An error of RTSP playback. */
open class RtspPlaybackException : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Exception) : super(cause)
}
