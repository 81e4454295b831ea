package remote

object StreamConfig {

    /** The names, in lower case, of the received headers that debug logging shows. */
    @JvmField val LOGGED_HEADER_NAMES = setOf("date", "server", "x-request-id")
}
