package reporting

/** Type 29: writes a marked user id to the user's file and clears the mark. */
class UserIdWriter(private val userInfo: UserInfo, @JvmField val type: Int) : Runnable {

    override fun run() {
        val reference = userInfo.userIdRef
        val userId = synchronized(reference) {
            if (!reference.isMarked) return
            reference.reference.also { reference.set(it, false) }
        }
        userInfo.userFile.writeText(userId ?: "")
    }
}
