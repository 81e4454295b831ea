/*
 * Throws IllegalStateException when the GL initialization state or the current thread is not what
 * the caller expects.
 */
package gl

object GlChecks {

    fun checkInitialized(initialized: Boolean, expected: Boolean) {
        check(initialized == expected) { if (expected) "GL is not initialized." else "GL is already initialized." }
    }

    fun checkGlThread(glThread: Thread?) {
        check(Thread.currentThread() == glThread) { "Not on the GL thread." }
    }
}
