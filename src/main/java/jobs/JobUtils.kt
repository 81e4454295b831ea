/*
 * Cancels the given job with no cause; a null job is ignored.
 */
package jobs

object JobUtils {

    fun cancel(scope: WorkScope?) {
        scope?.cancel(null)
    }
}
