package core

import android.util.Size
import android.view.Surface
import function.ValueCallback
import java.util.concurrent.Executor

/** A request of the camera for an input surface of the given resolution. */
class RequestedSurface(@JvmField val resolution: Size, @JvmField val usesPrimaryTexture: Boolean) {

    @JvmField val lock = Any()
    @JvmField var transformationListener: ValueCallback? = null
    @JvmField var transformationExecutor: Executor? = null
    @JvmField var transformationInfo: Any? = null
    @JvmField var surface: Surface? = null
    private lateinit var releaseExecutor: Executor
    private lateinit var releaser: ValueCallback

    fun provideSurface(surface: Surface, executor: Executor, releaser: ValueCallback) {
        this.surface = surface
        releaseExecutor = executor
        this.releaser = releaser
    }

    /** Called when the camera no longer uses the surface. */
    fun close() {
        releaseExecutor.execute { releaser.accept(surface) }
    }
}
