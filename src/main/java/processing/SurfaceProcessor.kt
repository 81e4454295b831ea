package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import gl.GlRenderer
import java.util.concurrent.Executor

/**
 * Takes camera frames on input textures and has the renderer draw each frame to every output
 * surface. All GL work runs on [glExecutor]'s thread, where the renderer is initialized.
 */
open class SurfaceProcessor(@JvmField val renderer: GlRenderer) : SurfaceTexture.OnFrameAvailableListener {

    @JvmField val glHandler = Handler(HandlerThread("GL Thread").apply { start() }.looper)
    @JvmField val glExecutor = Executor { glHandler.post(it) }
    @JvmField val outputSurfaces = LinkedHashMap<SurfaceOutput, Surface>()
    @JvmField var inputSurfaceCount = 0

    init {
        glExecutor.execute { renderer.init() }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        for (surface in outputSurfaces.values) {
            renderer.render(surface)
        }
    }
}
