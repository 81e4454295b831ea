package processing

import android.view.Surface
import app.dispatch.DispatchRunnable
import function.ValueCallback
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** An output that a processor draws to. */
class SurfaceOutput(private val surface: Surface) {

    private val closeCallback = AtomicReference<ValueCallback>()
    private lateinit var closeExecutor: Executor

    /** Hands out the surface; the callback receives the request to close it. */
    fun obtainSurface(executor: Executor, callback: ValueCallback): Surface {
        closeExecutor = executor
        closeCallback.set(callback)
        return surface
    }

    /** Asks the processor that obtained the surface to stop drawing to it. */
    fun requestClose() {
        closeExecutor.execute(DispatchRunnable(7, this, closeCallback))
    }
}
