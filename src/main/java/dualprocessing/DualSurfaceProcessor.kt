package dualprocessing

import android.graphics.SurfaceTexture
import gl.GlRenderer
import processing.SurfaceProcessor

/** A processor with two inputs, the primary and the secondary texture. */
class DualSurfaceProcessor(renderer: GlRenderer) : SurfaceProcessor(renderer) {

    @JvmField var primarySurfaceTexture: SurfaceTexture? = null
    @JvmField var secondarySurfaceTexture: SurfaceTexture? = null
}
