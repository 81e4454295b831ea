package core

import processing.SurfaceOutput

/** The request to close an output. */
class SurfaceOutputEvent(@JvmField val output: SurfaceOutput)
