package text

class LineJoiner(private val separator: String, @JvmField val type: Int) {

    fun join(parts: List<String>): String = parts.joinToString(separator)
}
