/*
 * Writes formatted messages to the Android log. debug writes only while the "Program" tag is
 * loggable at DEBUG, even though it logs under the caller's tag; warn always writes.
 */
package logging

import android.util.Log

/** Debug output is written only while `Log.isLoggable(LOG_TAG, Log.DEBUG)` holds. */
object DebugLog {

    private const val LOG_TAG = "Program"

    fun isDebugEnabled(): Boolean = Log.isLoggable(LOG_TAG, Log.DEBUG)

    fun debug(tag: String, format: String, vararg args: Any?) {
        if (isDebugEnabled()) Log.d(tag, String.format(format, *args))
    }

    fun warn(tag: String, format: String, vararg args: Any?) {
        Log.w(tag, String.format(format, *args))
    }
}
