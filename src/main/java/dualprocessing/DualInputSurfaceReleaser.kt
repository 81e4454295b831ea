/*
 * Releases a dual processor's input texture and surface through the shared releaser, passing no
 * request.
 */
package dualprocessing

import android.graphics.SurfaceTexture
import android.view.Surface
import processing.InputSurfaceReleaser

class DualInputSurfaceReleaser(processor: DualSurfaceProcessor, texture: SurfaceTexture, surface: Surface) :
    InputSurfaceReleaser(processor, null, texture, surface)
