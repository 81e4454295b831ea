package processing

import android.graphics.SurfaceTexture
import android.view.Surface
import core.RequestedSurface
import function.ValueCallback

/** Releases an input texture and its Surface once the camera is done with them. */
open class InputSurfaceReleaser(
    private val processor: SurfaceProcessor,
    request: RequestedSurface?,
    private val texture: SurfaceTexture,
    private val surface: Surface,
) : ValueCallback {

    override fun accept(value: Any?) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        processor.inputSurfaceCount--
    }
}
