package processing

import core.RequestedSurface
import function.ValueCallback

/** Type 19: the processor's renderer takes the transformation info of the request. */
class TransformationInfoCallback(
    @JvmField val type: Int,
    private val processor: SurfaceProcessor,
    request: RequestedSurface,
) : ValueCallback {

    override fun accept(value: Any?) {
        processor.renderer.transformationInfo = value
    }
}
