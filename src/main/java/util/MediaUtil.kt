package util

object MediaUtil {

    /** Marks a time that is not set; it stays unset through conversions. */
    const val TIME_UNSET = -9223372036854775807L

    fun msToUs(timeMs: Long): Long = if (timeMs == TIME_UNSET) TIME_UNSET else timeMs * 1000
}
