/*
 * Converts between RTSP method codes and names, and parses the header values the client receives:
 * user info, WWW-Authenticate challenges, Public, Session and relative URIs. Malformed header
 * values throw MalformedDataException, and bad arguments fail Checks with
 * IllegalArgumentException. A parsed challenge becomes an RtspAuthenticationInfo. For each later
 * request, that object builds the Basic or Digest Authorization value from the stored user name
 * and password.
 */
package app.dispatch

import android.net.Uri
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern
import parsing.MalformedDataException
import preconditions.Checks

object RtspMessageUtil {

    /**
     * Group 1 is the status code and group 2 the reason, so "RTSP/1.0 401 Unauthorized" gives 401
     * and Unauthorized.
     */
    @JvmField val STATUS_LINE_PATTERN: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")
    @JvmField val REQUEST_LINE_PATTERN: Pattern = Pattern.compile("([A-Z_]+) (.+) RTSP/1\\.0")
    const val LINE_SEPARATOR = "\r\n"

    /** The method names, in the order of their codes 1 to 12. */
    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY",
        "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN",
    )
    /**
     * Group 1 is the scheme, and group 2 is the parameter text that AUTH_PARAMETER_PATTERN then
     * scans.
     */
    private val WWW_AUTHENTICATE_PATTERN = Pattern.compile("(Basic|Digest) (.+)")
    /**
     * Only quoted parameters match, so an unquoted one such as algorithm=MD5 is skipped.
     */
    private val AUTH_PARAMETER_PATTERN = Pattern.compile("(\\w+)=\"([^\"]*)\"")
    /**
     * Group 1 is the session id and group 2 the optional timeout, which follows a semicolon and at
     * most one space.
     */
    private val SESSION_HEADER_PATTERN = Pattern.compile("([\\w$\\-.+]+)(?:;\\s?timeout=(\\d+))?")

    /**
     * Code 4 maps to index 3, OPTIONS; a code outside 1 to 12 throws IndexOutOfBoundsException.
     */
    fun toMethodString(method: Int): String = METHODS[method - 1]

    fun parseMethodString(method: String): Int {
        // The lookup is exact and case-sensitive, so an unknown or lower-case name fails
        // checkArgument.
        val index = METHODS.indexOf(method)
        Checks.checkArgument(index >= 0)
        return index + 1
    }

    /** The "user:password" of the URI, or null when it has none. */
    fun parseUserInfo(uri: Uri): RtspAuthUserInfo? {
        // The limit keeps any later colon in the password, so "a:b:c" gives user a and password
        // b:c; user info with no colon fails the check below.
        val parts = (uri.userInfo ?: return null).split(":", limit = 2)
        Checks.checkArgument(parts.size == 2)
        return RtspAuthUserInfo(parts[0], parts[1])
    }

    fun parseWwwAuthenticateHeader(header: String): RtspAuthenticationInfo {
        val matcher = WWW_AUTHENTICATE_PATTERN.matcher(header)
        if (!matcher.matches()) throw MalformedDataException.create("Invalid WWW-Authenticate header: $header", null)
        val parameters = HashMap<String, String>()
        val parameterMatcher = AUTH_PARAMETER_PATTERN.matcher(matcher.group(2)!!)
        while (parameterMatcher.find()) {
            parameters[parameterMatcher.group(1)!!] = parameterMatcher.group(2)!!
        }
        val isBasic = matcher.group(1) == "Basic"
        val realm = parameters["realm"]
        // Basic needs only a realm, so its nonce is set to empty; a Digest challenge without a
        // nonce is rejected on the next line.
        val nonce = if (isBasic) "" else parameters["nonce"]
        if (realm == null || nonce == null) throw MalformedDataException.create("Missing realm or nonce: $header", null)
        // A missing opaque becomes empty, and the mechanism is 1 for Basic and 2 for Digest.
        return RtspAuthenticationInfo(if (isBasic) 1 else 2, realm, nonce, parameters["opaque"] ?: "")
    }

    /** The method codes of a Public header; none for a missing header. */
    fun parsePublicHeader(header: String?): List<Int> =
        header?.split(",")?.map { parseMethodString(it.trim()) } ?: emptyList()

    /** Parses "id;timeout=30"; the timeout, in seconds, is 60 when missing. */
    fun parseSessionHeader(header: String): RtspSessionHeader {
        val matcher = SESSION_HEADER_PATTERN.matcher(header)
        if (!matcher.matches()) throw MalformedDataException.create("Invalid Session header: $header", null)
        // Seconds become ms, so "abc;timeout=30" gives 30000 and a plain "abc" gives 60000.
        return RtspSessionHeader((matcher.group(2)?.toLong() ?: 60L) * 1000, matcher.group(1)!!)
    }

    /** Resolves a reference, such as a track's control URI, against the session's URI. */
    fun resolveUri(base: Uri, reference: String): Uri {
        val uri = Uri.parse(reference)
        // An absolute reference is used as it is; a relative one such as trackID=1 is appended to
        // the base as a path segment.
        return if (uri.isAbsolute) uri else Uri.withAppendedPath(base, reference)
    }
}

/**
 * The user name and password taken from the URI's user info.
 */
class RtspAuthUserInfo(@JvmField val username: String, @JvmField val password: String)

/** A parsed Session header: the timeout in ms and the session id. */
class RtspSessionHeader(@JvmField val timeoutMs: Long, @JvmField val sessionId: String)

/** What a WWW-Authenticate header asks for: mechanism 1 is Basic, 2 is Digest. */
class RtspAuthenticationInfo(
    @JvmField val authenticationMechanism: Int,
    @JvmField val realm: String,
    @JvmField val nonce: String,
    @JvmField val opaque: String,
) {

    /**
     * Digest depends on the method and URI, so the value is built again for every request.
     */
    fun getAuthorizationHeaderValue(userInfo: RtspAuthUserInfo, uri: Uri, method: Int): String {
        if (authenticationMechanism == 1) {
            // Basic sends user:password encoded as Base64.
            return "Basic " + Base64.getEncoder().encodeToString("${userInfo.username}:${userInfo.password}".toByteArray())
        }
        // For Digest, the response is md5 of ha1:nonce:ha2, where ha1 hashes user, realm and
        // password and ha2 hashes the method name and URI.
        val ha1 = md5("${userInfo.username}:$realm:${userInfo.password}")
        val ha2 = md5(RtspMessageUtil.toMethodString(method) + ":" + uri)
        val value = "Digest username=\"${userInfo.username}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", " +
            "response=\"${md5("$ha1:$nonce:$ha2")}\""
        // opaque is echoed back only when the challenge carried one.
        return if (opaque.isEmpty()) value else "$value, opaque=\"$opaque\""
    }

    /**
     * Each digest byte becomes two lower-case hex digits, so the result is always 32 characters.
     */
    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
