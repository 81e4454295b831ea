package androidx.datastore.preferences.protobuf

import java.io.IOException

/** An error of RTSP playback. */
open class k_2 : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Exception) : super(cause)
}
