/*
 * Stand-in for the OpenGL renderer of the surface processors: there is no GL here. It keeps its
 * output surfaces, counts the frames drawn to each and keeps the last transformation info.
 */
package gl

import android.view.Surface

class GlRenderer {

    @JvmField var initialized = false
    @JvmField var glThread: Thread? = null
    @JvmField var externalTextureId = 0
    @JvmField var primaryTextureId = 0
    @JvmField var secondaryTextureId = 0
    @JvmField var transformationInfo: Any? = null
    @JvmField val framesDrawn = LinkedHashMap<Surface, Int>()

    /** Called on the GL thread, which every later call must use. */
    fun init() {
        glThread = Thread.currentThread()
        externalTextureId = 1
        primaryTextureId = 2
        secondaryTextureId = 3
        initialized = true
    }

    fun registerOutputSurface(surface: Surface) {
        framesDrawn[surface] = 0
    }

    fun unregisterOutputSurface(surface: Surface) {
        framesDrawn.remove(surface)
    }

    fun render(surface: Surface) {
        framesDrawn[surface] = framesDrawn.getValue(surface) + 1
    }
}
