package sanitizing

object Sanitizer {

    /** Trims the value and cuts it to maxLength; null stays null. */
    fun sanitize(maxLength: Int, value: String?): String? = value?.trim()?.take(maxLength)
}
