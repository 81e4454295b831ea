package callbacks

import function.ValueCallback
import processing.SurfaceOutput
import processing.SurfaceProcessor

/** Types 2 and 3: on the output's close request, the processor stops drawing to its surface. */
class DispatchConsumer(
    @JvmField val type: Int,
    private val processor: SurfaceProcessor,
    private val output: SurfaceOutput,
) : ValueCallback {

    override fun accept(value: Any?) {
        processor.renderer.unregisterOutputSurface(processor.outputSurfaces.remove(output) ?: return)
    }
}
