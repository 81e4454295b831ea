/*
 * Holds a camera2 capture callback; it adds no behaviour of its own.
 */
package camera

import android.hardware.camera2.CameraCaptureSession

class CaptureCallbackAdapter(@JvmField val callback: CameraCaptureSession.CaptureCallback)
