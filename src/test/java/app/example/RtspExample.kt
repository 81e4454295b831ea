package app.example

import android.net.Uri
import app.dispatch.DispatchRunnable
import app.dispatch.RtspClient
import app.dispatch.RtspTrackTiming
import immutable.ReadOnlyList
import java.io.ByteArrayOutputStream
import listeners.SessionInfoListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The short example, with Robolectric as its host: the app's part for one RTSP session. The
 * server's answers are fed to the client as lines; each request the client writes is printed.
 * Run it with `mvn -B -q test -Dtest=RtspExample`.
 */
@RunWith(RobolectricTestRunner::class)
class RtspExample {

    @Test
    fun run() {
        val output = ByteArrayOutputStream()
        val listener = object : SessionInfoListener, RtspClient.PlaybackEventListener {
            override fun onRequestFailed(message: String, cause: Throwable?) = println("Failed: $message")

            override fun onPlaybackStarted(startPositionUs: Long, trackTimingList: List<RtspTrackTiming>) =
                println("Playback started at $startPositionUs us with ${trackTimingList.size} track(s).")
        }
        val client = RtspClient(listener, listener, "RtspExample", Uri.parse("rtsp://camera.example/live"), output)
        val answers = listOf(
            listOf("Public: OPTIONS, DESCRIBE, SETUP, PLAY", ""),
            listOf("Content-Type: application/sdp", "", "v=0", "m=video 0 RTP/AVP 96", "a=control:track1"),
            listOf("Session: 12345678;timeout=60", "Transport: RTP/AVP;unicast", ""),
            listOf("Session: 12345678", "Range: npt=0.000-", "RTP-Info: url=track1;seq=1;rtptime=0", ""),
        )
        client.start()
        for (answer in answers) {
            print(output.toString().replace("\r\n", "\n"))
            output.reset()
            val lines = listOf("RTSP/1.0 200 OK", "CSeq: ${client.messageSender.nextCSeq - 1}") + answer
            DispatchRunnable(0, client.messageHandler, ReadOnlyList.copyOf(lines)).run()
        }
    }
}
