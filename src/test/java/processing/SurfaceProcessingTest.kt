/*
 * Drives the surface processors and several small camera jobs through DispatchRunnable, whose
 * integer type picks the action run on its target and argument. Work handed to a processor's
 * glExecutor runs only when its GL looper is idled through the Robolectric shadow, so most tests
 * queue a job, idle, then assert. The GlRenderer records transformation info, registered output
 * surfaces and frames drawn per surface, which gives the assertions their evidence. JUnit builds a
 * fresh instance per test, so each test gets its own renderer and processor.
 */
package processing

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Handler
import android.util.Size
import android.view.Surface
import app.dispatch.DispatchRunnable
import camera.CaptureCallbackAdapter
import capture.CaptureConfig
import capture.CaptureManager
import core.RequestedSurface
import core.SurfaceOutputEvent
import dualprocessing.DualSurfaceProcessor
import function.ValueCallback
import gl.GlRenderer
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SurfaceProcessingTest {

    /**
     * Shared with the plain SurfaceProcessor built in the output test, so frame counts from both
     * processors land in one map.
     */
    private val renderer = GlRenderer()
    private val processor = DualSurfaceProcessor(renderer)

    /** Runs what is queued on the GL thread. */
    private fun idleGl() = shadowOf(processor.glHandler.looper).idle()

    /**
     * Reads SurfaceTexture's private handler field by reflection; it stays null when no frame
     * listener was set on that texture.
     */
    private fun frameHandler(texture: SurfaceTexture?) = ReflectionHelpers.getField<Handler?>(texture, "mOnFrameAvailableHandler")

    @Test
    fun inputSurfaceGetsTransformationListenerAndIsReleased() {
        val request = RequestedSurface(Size(640, 480), false)
        request.transformationInfo = "rotation 90"
        // Run through glExecutor so the job sees the GL thread; type 6 is expected to count the
        // input, pass its transformation info to the renderer, set the executor and give the
        // request a surface.
        processor.glExecutor.execute(DispatchRunnable(6, processor, request))
        idleGl()
        assertEquals(1, processor.inputSurfaceCount)
        assertEquals("rotation 90", renderer.transformationInfo)
        assertSame(processor.glExecutor, request.transformationExecutor)
        val surface = request.surface!!
        assertTrue(surface.isValid)
        // Closing the request queues the release on the GL thread, so the looper is idled again
        // before the surface and count are checked.
        request.close()
        idleGl()
        assertFalse(surface.isValid)
        assertEquals(0, processor.inputSurfaceCount)
    }

    @Test
    fun inputCountRisesEvenWhenGlChecksFail() {
        val request = RequestedSurface(Size(1, 1), true)
        // Flushes anything the processor queued on the GL thread before the flag is changed by
        // hand.
        idleGl()
        renderer.initialized = false
        // Called directly on the test thread; with the flag cleared, the GL check fails before the
        // thread check can.
        assertEquals("GL is not initialized.",
            assertThrows(IllegalStateException::class.java) { DispatchRunnable(6, processor, request).run() }.message)
        renderer.initialized = true
        // With the flag set, the same call made off the GL thread fails the thread check instead.
        assertEquals("Not on the GL thread.",
            assertThrows(IllegalStateException::class.java) { DispatchRunnable(8, processor, request).run() }.message)
        // Both failed calls still raised the count, so the increment happens before the checks,
        // and no surface was handed out.
        assertEquals(2, processor.inputSurfaceCount)
        assertNull(request.surface)
    }

    @Test
    fun dualInputsUseTheRequestedTextureAndOnlyTheSecondaryGetsFrames() {
        // The boolean in each request selects which texture it uses; only the secondary texture
        // gets a frame listener, and its handler runs on the GL looper.
        processor.glExecutor.execute(DispatchRunnable(8, processor, RequestedSurface(Size(2, 2), true)))
        processor.glExecutor.execute(DispatchRunnable(8, processor, RequestedSurface(Size(2, 2), false)))
        idleGl()
        assertNull(frameHandler(processor.primarySurfaceTexture))
        assertSame(processor.glHandler.looper, frameHandler(processor.secondarySurfaceTexture)!!.looper)
        assertEquals(2, processor.inputSurfaceCount)
    }

    @Test
    fun outputIsDrawnToUntilItAsksToClose() {
        // Types 5 and 9 run the same output job on a plain and a dual processor; because they
        // share one renderer, the first pass must leave framesDrawn empty for the second pass's
        // single-entry check.
        for (type in listOf(5, 9)) {
            val target = if (type == 5) SurfaceProcessor(renderer) else processor
            val surface = Surface(SurfaceTexture(7))
            val output = SurfaceOutput(surface)
            target.glExecutor.execute(DispatchRunnable(type, target, output))
            shadowOf(target.glHandler.looper).idle()
            assertEquals(mapOf(output to surface), target.outputSurfaces)
            // Called on the test thread; it draws once to each registered output, so the one
            // surface reaches a count of 1.
            target.onFrameAvailable(SurfaceTexture(1))
            assertEquals(mapOf(surface to 1), renderer.framesDrawn)
            // The close request queues the unregister on the GL thread, so nothing changes until
            // the looper is idled.
            output.requestClose()
            shadowOf(target.glHandler.looper).idle()
            assertTrue(target.outputSurfaces.isEmpty())
            assertTrue(renderer.framesDrawn.isEmpty())
        }
    }

    @Test
    fun smallCameraJobsReachTheirTargets() {
        val aborted = ArrayList<Int>()
        // Builds the session object without running its constructor.
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        val callback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
                aborted.add(sequenceId)
            }
        }
        // Type 1 makes the adapter report an aborted sequence with id -1 to the wrapped callback.
        DispatchRunnable(1, CaptureCallbackAdapter(callback), session).run()
        assertEquals(listOf(-1), aborted)

        val manager = CaptureManager()
        val config = CaptureConfig()
        DispatchRunnable(2, manager, config).run()
        assertSame(config, manager.config)
        // A null argument clears the config that the previous call set.
        DispatchRunnable(2, manager, null).run()
        assertNull(manager.config)

        val texture = SurfaceTexture(4)
        val surface = Surface(texture)
        // Type 3 releases the surface made from that texture, which makes it invalid.
        DispatchRunnable(3, surface, texture).run()
        assertFalse(surface.isValid)

        val output = SurfaceOutput(surface)
        val events = ArrayList<Any?>()
        // Type 7 reads the callback out of the reference and calls it once with an event that
        // carries the output.
        DispatchRunnable(7, output, AtomicReference(ValueCallback { events.add(it) })).run()
        assertSame(output, (events.single() as SurfaceOutputEvent).output)
    }
}
