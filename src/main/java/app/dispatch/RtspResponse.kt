package app.dispatch

/** An RTSP response: its status code, headers and body. */
class RtspResponse(@JvmField val status: Int, @JvmField val headers: RtspHeaders, @JvmField val messageBody: String)
