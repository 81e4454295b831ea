package processing

import function.ValueCallback

/** Type 19: the processor's renderer takes the transformation info of the request. */
class TransformationInfoCallback(@JvmField val type: Int, private val processor: Any?, request: Any?) : ValueCallback {

    override fun accept(value: Any?) {
        (processor as SurfaceProcessor).renderer.transformationInfo = value
    }
}
