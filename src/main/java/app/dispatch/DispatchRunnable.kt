/*
 * Runs one of many small deferred actions, chosen by the integer type and applied to an untyped
 * target and payload, so one Runnable class can be posted to executors and handlers for unrelated
 * work. Type 0 handles a received RTSP message. A response is matched to its pending request by
 * CSeq and drives the client's state, redirects, authentication retries, keep-alive and playback
 * start. A request from the server is answered with a serialized 405 reply. Other types set up and
 * release GL and camera surfaces, feed task queues, deliver credential results, finish jobs, store
 * user ids, log and close streams, and restart streams on reachability changes. Each branch casts
 * target and payload to its own types, so whoever creates the runnable must pair them with the
 * matching type.
 */
package app.dispatch

import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.net.Uri
import android.view.Surface
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import builders.HeaderBuilder
import callbacks.DispatchConsumer
import camera.CaptureCallbackAdapter
import capture.CaptureConfig
import capture.CaptureManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import config.ConfigBundle
import connectivity.DefaultNetworkCallback
import connectivity.NetworkChangeReceiver
import controllers.CallbackController
import core.RequestedSurface
import core.SurfaceOutputEvent
import core.TransformationDispatch
import core.UseCaseState
import credentials.CredentialCallback
import credentials.CredentialResult
import dualprocessing.DualInputSurfaceReleaser
import dualprocessing.DualSurfaceProcessor
import errors.Invariants
import events.PlayerUpdate
import executor.MarkingExecutor
import failures.CredentialFailure
import function.ValueCallback
import gl.GlChecks
import immutable.ArrayReadOnlyList
import immutable.ArrayReadOnlyMap
import immutable.ReadOnlyList
import immutable.ReadOnlyListBuilder
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import jobs.JobUtils
import jobs.WorkScope
import kotlin.jvm.internal.Ref
import listeners.SessionInfoListener
import logging.DebugLog
import network.ConnectivityMonitor
import parsing.MalformedDataException
import player.PlayerController
import preconditions.Assert
import preconditions.Checks
import processing.InputSurfaceReleaser
import processing.SurfaceOutput
import processing.SurfaceProcessor
import processing.TransformationInfoCallback
import protocol.ResponseHandler
import remote.NetworkStatus
import remote.StreamConfig
import remote.StreamListener
import remote.StreamState
import reporting.KeyValueReporter
import reporting.ReportingController
import reporting.UserIdWriter
import rpc.AsciiKey
import rpc.RpcMetadata
import rpc.RpcStatus
import sanitizing.Sanitizer
import status.OnlineStatus
import store.RemoteSyncStore
import tasks.QueuedTask
import tasks.TaskQueue
import text.LineJoiner
import util.MediaUtil
import util.ValueConsumer

/**
 * The meaning of target and payload depends entirely on type; both are cast inside run, and
 * neither is checked ahead of time.
 */
class DispatchRunnable(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Runnable {

    /**
     * A target or payload of the wrong class for the given type fails with a ClassCastException
     * when its branch casts it.
     */
    override fun run() {
        // The conversion to UInt maps a negative type to a huge unsigned value. For example, -1
        // becomes 4294967295u, so any type outside 0 to 28, negatives included, falls through to
        // the else branch.
        when (type.toUInt()) {
            0u -> {
                val messageHandler = target as ResponseHandler
                @Suppress("UNCHECKED_CAST")
                val messageLines = payload as ReadOnlyList<String>
                val client = messageHandler.owner as RtspClient
                val messageSender = client.messageSender
                val pendingRequests = client.pendingRequests
                val statusLinePattern = RtspMessageUtil.STATUS_LINE_PATTERN
                // The first line decides the direction. A status line means a response to this
                // client; anything else is parsed as a request line.
                if (statusLinePattern.matcher(messageLines[0]).matches()) {
                    // A response to a request sent earlier, matched by its CSeq.
                    val matcher = statusLinePattern.matcher(messageLines[0])
                    Checks.checkArgument(matcher.matches())
                    val statusCode = matcher.group(1)!!
                    val status = statusCode.toInt()
                    var messageDelimiterIndex = messageLines.indexOf("")
                    Checks.checkArgument(messageDelimiterIndex > 0)
                    val headerList = messageLines.subList(1, messageDelimiterIndex)
                    val headerBuilder = HeaderBuilder(11)
                    headerBuilder.addAllHeaderLines(headerList)
                    val headers = RtspHeaders(headerBuilder)
                    val bodyJoiner = LineJoiner(RtspMessageUtil.LINE_SEPARATOR, 2)
                    // Moves past the blank line so that it is not joined into the body.
                    messageDelimiterIndex++
                    val messageBody = bodyJoiner.join(messageLines.subList(messageDelimiterIndex, messageLines.size))
                    // A response without CSeq fails here with a null assertion; a non-numeric
                    // value fails toInt with NumberFormatException.
                    val cSeq = headers.get("CSeq")!!
                    val cSeqInt = cSeq.toInt()
                    val sessionInfoListener: SessionInfoListener = client.sessionInfoListener
                    // A response whose CSeq has no pending request is dropped without any error. A
                    // matched request is removed first, so a duplicate response for the same CSeq
                    // is ignored.
                    val pendingRequest = pendingRequests.get(cSeqInt)
                    if (pendingRequest != null) {
                        pendingRequests.remove(cSeqInt)
                        val requestMethod = pendingRequest.method
                        // Every path inside both try blocks returns. error is only assigned when
                        // parsing throws MalformedDataException or IllegalArgumentException, and
                        // only then does control reach the generic dispatch after the if/else.
                        val error: Exception = if (status != 200) {
                            try {
                                if (status != 401) {
                                    if (status != 461) {
                                        // Any non-200 status other than 401, 461, 301 and 302
                                        // becomes a playback error naming the method and status.
                                        if (status != 301 && status != 302) {
                                            RtspClient.dispatchRtspError(
                                                client,
                                                RtspPlaybackException(RtspMessageUtil.toMethodString(requestMethod) + " " + status)
                                            )
                                            return
                                        }
                                        // A redirect resets the client state to 0 unless the state
                                        // is already -1.
                                        if (client.rtspState != -1) {
                                            client.rtspState = 0
                                        }
                                        // The new location replaces the client URI. Credentials
                                        // embedded in it replace the stored auth user info;
                                        // without them, the old credentials are kept.
                                        val locationHeader = headers.get("Location")
                                        if (locationHeader == null) {
                                            sessionInfoListener.onRequestFailed("Redirection without new location.", null)
                                            return
                                        }
                                        val newUri = Uri.parse(locationHeader)
                                        client.uri = newUri
                                        val userInfo = RtspMessageUtil.parseUserInfo(newUri)
                                        if (userInfo != null) {
                                            client.rtspAuthUserInfo = userInfo
                                        }
                                        val requestedUri = client.uri
                                        val sessionId = client.sessionId
                                        // Restarts from the request with method 2, asking for an
                                        // SDP body, against the redirected URI.
                                        messageSender.sendRequest(
                                            messageSender.buildRequest(
                                                2,
                                                sessionId,
                                                ArrayReadOnlyMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                                                requestedUri
                                            )
                                        )
                                        return
                                    }
                                    val errorMessage = RtspMessageUtil.toMethodString(requestMethod) + " " + status
                                    // The request must have carried a Transport header, or the
                                    // null assertion throws. That exception is outside the caught
                                    // types and leaves run.
                                    val transportProtocol = pendingRequest.headers.get("Transport")!!
                                    RtspClient.dispatchRtspError(
                                        client,
                                        if (requestMethod == 10 && !transportProtocol.contains("TCP")) {
                                            RtspUdpUnsupportedTransportException(errorMessage)
                                        } else {
                                            RtspPlaybackException(errorMessage)
                                        }
                                    )
                                    return
                                }
                                // A 401 is retried only when credentials exist and no 401 has been
                                // handled yet. The flag set after the retry turns a second 401
                                // into a playback error.
                                if (client.rtspAuthUserInfo != null && !client.receivedAuthorizationRequest) {
                                    val wwwAuthenticateHeader = headers.namedHeaders.get(
                                        RtspHeaders.convertToStandardName("WWW-Authenticate")
                                    )
                                    // The header is looked up under its standard name, and an
                                    // empty list means the server did not say how to authenticate.
                                    if (wwwAuthenticateHeader.isEmpty()) {
                                        throw MalformedDataException.create("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    // Each parsed header overwrites the stored authentication
                                    // info. The loop stops at the first one with mechanism 2. For
                                    // example, with three headers where only the second has
                                    // mechanism 2, the second is kept; if none has it, the last
                                    // one stays.
                                    for (i in 0 until wwwAuthenticateHeader.size) {
                                        val authenticationInfo =
                                            RtspMessageUtil.parseWwwAuthenticateHeader(wwwAuthenticateHeader[i])
                                        client.rtspAuthenticationInfo = authenticationInfo
                                        if (authenticationInfo.authenticationMechanism == 2) {
                                            break
                                        }
                                    }
                                    // Sends the last request again; the newly stored
                                    // authentication info is then available for it.
                                    messageSender.retryLastRequest()
                                    client.receivedAuthorizationRequest = true
                                    return
                                }
                                RtspClient.dispatchRtspError(
                                    client,
                                    RtspPlaybackException(RtspMessageUtil.toMethodString(requestMethod) + " " + status)
                                )
                                return
                            } catch (e: MalformedDataException) {
                                e
                            } catch (e: IllegalArgumentException) {
                                e
                            }
                        } else {
                            try {
                                when (requestMethod) {
                                    // Successful responses to these methods need no follow-up.
                                    1, 3, 7, 8, 9, 11, 12 -> return
                                    2 -> {
                                        // Hands the headers and the parsed session description to
                                        // the response handler. A parse failure is caught below
                                        // and reported as a playback error.
                                        messageHandler.onDescribeResponseReceived(
                                            ResponseHandler(headers, SessionDescriptionParser.parse(messageBody), 15, false)
                                        )
                                        return
                                    }
                                    4 -> {
                                        val publicMethods =
                                            ReadOnlyList.copyOf(RtspMessageUtil.parsePublicHeader(headers.get("Public")))
                                        // Once a keep-alive monitor exists, a response to this
                                        // method triggers nothing further.
                                        if (client.keepAliveMonitor != null) {
                                            return
                                        }
                                        // An empty or absent Public list is taken as allowing
                                        // method 2. Only a non-empty list that leaves it out
                                        // fails.
                                        if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                            sessionInfoListener.onRequestFailed("DESCRIBE not supported.", null)
                                            return
                                        }
                                        val requestedUri = client.uri
                                        val sessionId = client.sessionId
                                        messageSender.sendRequest(
                                            messageSender.buildRequest(
                                                2,
                                                sessionId,
                                                ArrayReadOnlyMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                                                requestedUri
                                            )
                                        )
                                        return
                                    }
                                    5 -> {
                                        messageHandler.onPauseResponseReceived()
                                        return
                                    }
                                    6 -> {
                                        val rangeHeader = headers.get("Range")
                                        // Without a Range header, the default timing is used, so
                                        // the start position comes from that default.
                                        val playbackRange = if (rangeHeader == null) {
                                            RtspSessionTiming.DEFAULT
                                        } else {
                                            RtspSessionTiming.parseTiming(rangeHeader)
                                        }
                                        // Malformed RTP-Info is not fatal here; playback starts
                                        // with an empty track timing list instead.
                                        val trackTimingList = try {
                                            val rtpInfoHeader = headers.get("RTP-Info")
                                            if (rtpInfoHeader == null) {
                                                ArrayReadOnlyList.EMPTY
                                            } else {
                                                RtspTrackTiming.parseTrackTiming(client.uri, rtpInfoHeader)
                                            }
                                        } catch (e: MalformedDataException) {
                                            ArrayReadOnlyList.EMPTY
                                        }
                                        val trackTimingSnapshots = ReadOnlyList.copyOf(trackTimingList)
                                        val clientState = client.rtspState
                                        // A playback response is accepted only in state 1 or 2.
                                        // Otherwise checkState throws, and that exception is
                                        // outside the caught types.
                                        Checks.checkState(clientState == 1 || clientState == 2)
                                        client.rtspState = 2
                                        if (client.keepAliveMonitor == null) {
                                            // Keep-alive requests go out at half the session timeout.
                                            val keepAliveIntervalMs = client.sessionTimeoutMs / 2L
                                            val keepAliveMonitor = KeepAliveMonitor(client, keepAliveIntervalMs)
                                            client.keepAliveMonitor = keepAliveMonitor
                                            // The started flag keeps the monitor from being posted
                                            // twice to its handler.
                                            if (!keepAliveMonitor.isStarted) {
                                                keepAliveMonitor.isStarted = true
                                                keepAliveMonitor.handler.postDelayed(keepAliveMonitor, keepAliveIntervalMs)
                                            }
                                        }
                                        // Any pending seek is cleared before the listener hears
                                        // that playback started. The start time is converted from
                                        // milliseconds to microseconds.
                                        client.pendingSeekPositionUs = MediaUtil.TIME_UNSET
                                        client.playbackEventListener.onPlaybackStarted(
                                            MediaUtil.msToUs(playbackRange.startTimeMs),
                                            trackTimingSnapshots
                                        )
                                        return
                                    }
                                    10 -> {
                                        val sessionHeader = headers.get("Session")
                                        val transportHeader = headers.get("Transport")
                                        // Both headers are required. Their absence is reported
                                        // through the caught MalformedDataException path as a
                                        // playback error.
                                        if (sessionHeader == null || transportHeader == null) {
                                            throw MalformedDataException.create("Missing mandatory session or transport header", null)
                                        }
                                        val sessionInfo = RtspMessageUtil.parseSessionHeader(sessionHeader)
                                        // A client in state -1 cannot accept a setup response.
                                        // Otherwise the state becomes 1, and the session id and
                                        // timeout from the header drive later requests and the
                                        // keep-alive interval.
                                        Checks.checkState(client.rtspState != -1)
                                        client.rtspState = 1
                                        client.sessionId = sessionInfo.sessionId
                                        client.sessionTimeoutMs = sessionInfo.timeoutMs
                                        // Continues setting up the remaining tracks now that the
                                        // session is known.
                                        client.continueSetupRtspTrack()
                                        return
                                    }
                                    else -> throw IllegalStateException()
                                }
                            } catch (e: MalformedDataException) {
                                e
                            } catch (e: IllegalArgumentException) {
                                e
                            }
                        }
                        // Reached only when one of the two try blocks caught a parse or argument
                        // exception; that exception becomes the cause of the playback error.
                        RtspClient.dispatchRtspError(client, RtspPlaybackException(error))
                    }
                } else {
                    // A request sent by the server; it is answered with 405.
                    val matcher = RtspMessageUtil.REQUEST_LINE_PATTERN.matcher(messageLines[0])
                    // A first line that matches neither the status nor the request pattern fails
                    // this check with IllegalArgumentException, which nothing in run catches.
                    Checks.checkArgument(matcher.matches())
                    val methodString = matcher.group(1)!!
                    RtspMessageUtil.parseMethodString(methodString)
                    val uriString = matcher.group(2)!!
                    Uri.parse(uriString)
                    val messageDelimiterIndex = messageLines.indexOf("")
                    Checks.checkArgument(messageDelimiterIndex > 0)
                    val headerList = messageLines.subList(1, messageDelimiterIndex)
                    val headerBuilder = HeaderBuilder(11)
                    headerBuilder.addAllHeaderLines(headerList)
                    val headers = RtspHeaders(headerBuilder)
                    LineJoiner(RtspMessageUtil.LINE_SEPARATOR, 2)
                        .join(messageLines.subList(messageDelimiterIndex + 1, messageLines.size))
                    val cSeq = headers.get("CSeq")!!
                    val cSeqInt = cSeq.toInt()
                    val senderClient = messageSender.client
                    // Headers for the reply carry the client's user agent and session id, and echo
                    // the server's CSeq.
                    val responseHeaderBuilder = HeaderBuilder(senderClient.userAgent, senderClient.sessionId, cSeqInt)
                    val response = RtspResponse(405, RtspHeaders(responseHeaderBuilder), "")
                    val responseHeaders = response.headers
                    val responseStatus = response.status
                    // The serializer requires a CSeq on every outgoing response.
                    Checks.checkArgument(responseHeaders.get("CSeq") != null)
                    val lineBuilder = ReadOnlyListBuilder(4)
                    // Maps the status code to the reason phrase used in the status line; here the
                    // status is always 405.
                    val reasonPhrase = when (responseStatus) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> {
                            Invariants.fail()
                            null
                        }
                    }
                    val serializedResponse = if (reasonPhrase == null) {
                        null
                    } else {
                        // The output is the status line, then one "Name: value" line per header
                        // value in map key order, then a blank line, then the body. A header with
                        // two values produces two lines.
                        lineBuilder.add("RTSP/1.0 $responseStatus $reasonPhrase")
                        val namedHeaders = responseHeaders.namedHeaders
                        val iterator = namedHeaders.map.keys.unmodifiableIterator()
                        while (iterator.hasNext()) {
                            val headerName = iterator.next()
                            val headerValues = namedHeaders.get(headerName)
                            for (i in 0 until headerValues.size) {
                                // Locale.US keeps the formatted header lines independent of the
                                // device locale.
                                lineBuilder.add(String.format(Locale.US, "%s: %s", headerName, headerValues[i]))
                            }
                        }
                        lineBuilder.add("")
                        lineBuilder.add(response.messageBody)
                        lineBuilder.build()
                    }
                    senderClient.messageChannel.send(serializedResponse)
                    // Keeps this client's next CSeq ahead of any the server used. With nextCSeq 4
                    // and a server CSeq of 7 it becomes 8; with a server CSeq of 2 it stays 4.
                    messageSender.nextCSeq = Math.max(messageSender.nextCSeq, cSeqInt + 1)
                }
            }
            1u -> {
                val self = target as CaptureCallbackAdapter
                val session = payload as CameraCaptureSession
                // Reports the session's capture sequence as aborted, passing -1 as the sequence
                // id.
                return self.callback.onCaptureSequenceAborted(session, -1)
            }
            2u -> {
                // Applies the given capture config, which may be null, to the capture manager.
                return (target as CaptureManager).applyConfig(payload as CaptureConfig?)
            }
            3u -> {
                val surface = target as Surface
                val surfaceTexture = payload as SurfaceTexture
                // The Surface is released before the SurfaceTexture it was built on.
                surface.release()
                surfaceTexture.release()
            }
            4u -> {
                val self = target as MarkingExecutor
                val task = payload as Runnable
                // Marks the current thread while the task runs.
                val executing = self.inExecution
                // The flag is removed in finally, so it is cleared even when the task throws.
                executing.set(true)
                try {
                    task.run()
                } finally {
                    executing.remove()
                }
            }
            5u -> {
                val self = target as SurfaceProcessor
                val output = payload as SurfaceOutput
                // The output surface is obtained on the GL executor with a consumer of kind 2 for
                // this processor. It is registered with the renderer and then recorded against its
                // output, so the output can later be looked up.
                val surface = output.obtainSurface(self.glExecutor, DispatchConsumer(2, self, output))
                self.renderer.registerOutputSurface(surface)
                self.outputSurfaces.put(output, surface)
            }
            6u -> {
                val self = target as SurfaceProcessor
                val surfaceRequest = payload as RequestedSurface
                // The input count goes up before the GL checks, so it is already counted if either
                // check throws.
                self.inputSurfaceCount++
                val renderer = self.renderer
                // The renderer must be initialized, and this must run on its GL thread, before a
                // SurfaceTexture is bound to the external texture.
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                val glTexture = SurfaceTexture(renderer.externalTextureId)
                // Producers write frames at the requested resolution.
                glTexture.setDefaultBufferSize(surfaceRequest.resolution.width, surfaceRequest.resolution.height)
                val deviceSurface = Surface(glTexture)
                val surfaceUpdateExecutor = self.glExecutor
                val transformationListener = TransformationInfoCallback(19, self, surfaceRequest)
                // Installing the listener and reading the current info under one lock means info
                // set before the listener existed is still picked up, and delivered once below on
                // the GL executor.
                val transformationInfo = synchronized(surfaceRequest.lock) {
                    surfaceRequest.transformationListener = transformationListener
                    surfaceRequest.transformationExecutor = surfaceUpdateExecutor
                    surfaceRequest.transformationInfo
                }
                if (transformationInfo != null) {
                    surfaceUpdateExecutor.execute(TransformationDispatch(transformationListener, transformationInfo, 0))
                }
                // The releaser receives the texture and surface so they can be released when the
                // request is done with them.
                surfaceRequest.provideSurface(
                    deviceSurface,
                    self.glExecutor,
                    InputSurfaceReleaser(self, surfaceRequest, glTexture, deviceSurface)
                )
                // The frame listener is attached last and runs on the GL handler.
                glTexture.setOnFrameAvailableListener(self, self.glHandler)
            }
            7u -> {
                val output = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as ValueCallback).accept(SurfaceOutputEvent(output))
            }
            8u -> {
                val self = target as DualSurfaceProcessor
                val surfaceRequest = payload as RequestedSurface
                self.inputSurfaceCount++
                val renderer = self.renderer
                val isPreviewVideo = surfaceRequest.usesPrimaryTexture
                val resolution = surfaceRequest.resolution
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                // Requests that use the primary texture bind to it; all others bind to the
                // secondary texture.
                val glTexture = SurfaceTexture(
                    if (isPreviewVideo) renderer.primaryTextureId else renderer.secondaryTextureId
                )
                glTexture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(glTexture)
                surfaceRequest.provideSurface(surface, self.glExecutor, DualInputSurfaceReleaser(self, glTexture, surface))
                // Only the secondary texture gets a frame listener; the primary one is just
                // stored.
                if (isPreviewVideo) {
                    self.primarySurfaceTexture = glTexture
                } else {
                    self.secondarySurfaceTexture = glTexture
                    glTexture.setOnFrameAvailableListener(self, self.glHandler)
                }
            }
            9u -> {
                val self = target as DualSurfaceProcessor
                val output = payload as SurfaceOutput
                // Same flow as the single-input processor, but with a consumer of kind 3.
                val surface = output.obtainSurface(self.glExecutor, DispatchConsumer(3, self, output))
                self.renderer.registerOutputSurface(surface)
                self.outputSurfaces.put(output, surface)
            }
            10u -> {
                val self = target as TaskQueue
                val task = payload as QueuedTask
                // The task is always queued. It is processed now only when the active index is
                // non-negative.
                self.pendingTasks.add(task)
                if (self.activeIndex >= 0) {
                    self.processNext()
                }
            }
            11u -> {
                // Both arguments are passed through unchanged and may be null.
                CredentialProviderPlayServicesImpl.deliverError(
                    target as CredentialCallback?,
                    payload as Exception?
                )
            }
            12u -> {
                CredentialProviderPlayServicesImpl.deliverHeldError(
                    target as CredentialCallback?,
                    payload as Ref.ObjectRef<*>?
                )
            }
            13u -> {
                val service: JobService = target as JobInfoSchedulerService
                val params = payload as JobParameters
                // Passing false tells the job scheduler that the job finished and needs no
                // rescheduling.
                service.jobFinished(params, false)
            }
            14u -> {
                val self = target as CredentialCallback
                self.deliverError(payload)
            }
            15u -> {
                val self = target as CredentialCallback
                val result = payload as CredentialResult?
                self.onResult(result)
            }
            16u -> {
                val self = target as ValueConsumer
                self.accept(payload)
            }
            17u -> {
                val self = target as PlayerController
                self.handleUpdate(payload as PlayerUpdate?)
            }
            18u -> {
                val self = target as KeyValueReporter
                self.setValue(payload as String?, false)
            }
            19u -> {
                val self = target as ReportingController
                val userId = payload as String?
                val userInfo = self.metadataHolder.userInfo
                // The id is sanitized with a limit of 1024 before comparing, so the comparison
                // uses the stored form.
                val sanitizedId = Sanitizer.sanitize(1024, userId)
                val reference = userInfo.userIdRef
                synchronized(reference) {
                    val currentId = userInfo.userIdRef.reference
                    // Two nulls count as unchanged, and so do equal strings; either way no write
                    // is scheduled.
                    val unchanged = if (sanitizedId == null) currentId == null else sanitizedId == currentId
                    if (unchanged) {
                        return
                    }
                    // Marks the new value while still holding the lock; the disk write is
                    // submitted after the lock is released.
                    userInfo.userIdRef.set(sanitizedId, true)
                }
                userInfo.workers.diskWriteWorker.submit(UserIdWriter(userInfo, 29))
            }
            20u -> {
                val self = target as CallbackController
                // All three controller branches deliver to whichever callback is current when they
                // run.
                val result = payload as CredentialResult?
                self.currentCallback().onResult(result)
            }
            21u -> {
                val self = target as CallbackController
                val result = payload as Ref.ObjectRef<*>
                // Only the held element is delivered, and it may be null.
                self.currentCallback().deliverError(result.element)
            }
            22u -> {
                val self = target as CallbackController
                val result = payload as CredentialFailure?
                self.currentCallback().deliverError(result)
            }
            23u -> {
                // Both held scopes are cancelled, and either may be null.
                JobUtils.cancel((target as Ref.ObjectRef<*>).element as WorkScope?)
                JobUtils.cancel((payload as Ref.ObjectRef<*>).element as WorkScope?)
            }
            24u -> {
                val listener = target as StreamListener
                val rpcMetadata = payload as RpcMetadata
                val stream = listener.stream
                // All header work is skipped unless debug logging is on.
                if (DebugLog.isDebugEnabled()) {
                    val loggedHeaders = HashMap<String, String?>()
                    val headerNames: Set<*>
                    // Metadata with no keys yields an empty set and nothing is logged.
                    if (rpcMetadata.keyCount == 0) {
                        headerNames = Collections.EMPTY_SET
                    } else {
                        val names = HashSet<String>(rpcMetadata.keyCount)
                        for (i in 0 until rpcMetadata.keyCount) {
                            // Each key byte becomes one char, as with the ASCII String constructor.
                            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                            val headerName = java.lang.String(rpcMetadata.keyBytes(i), 0).toString()
                            names.add(headerName)
                        }
                        headerNames = Collections.unmodifiableSet(names)
                    }
                    for (name in headerNames) {
                        val headerName = name as String
                        // Only headers named in the logged set are kept, compared in lowercase
                        // with an English locale, so "X-Foo" matches "x-foo".
                        if (StreamConfig.LOGGED_HEADER_NAMES.contains(headerName.lowercase(Locale.ENGLISH))) {
                            loggedHeaders[headerName] =
                                rpcMetadata.get(AsciiKey(headerName, RpcMetadata.TEXT_MARSHALLER))
                        }
                    }
                    // Nothing is logged when no received header is in the logged set.
                    if (loggedHeaders.isNotEmpty()) {
                        DebugLog.debug(
                            stream.javaClass.simpleName,
                            "(%x) Stream received headers: %s",
                            System.identityHashCode(stream),
                            loggedHeaders
                        )
                    }
                }
            }
            25u -> {
                val listener = target as StreamListener
                val status = payload as RpcStatus
                // A normal close is logged at debug level, any other status as a warning.
                val isOk = status.isOk()
                val stream = listener.stream
                if (isOk) {
                    DebugLog.debug(
                        stream.javaClass.simpleName,
                        "(%x) Stream closed.",
                        System.identityHashCode(stream)
                    )
                } else {
                    DebugLog.warn(
                        stream.javaClass.simpleName,
                        "(%x) Stream closed with status: %s.",
                        System.identityHashCode(stream),
                        status
                    )
                }
                // The stream must have started before it can close. Even with an OK status, it is
                // closed in the Error state with that status.
                Assert.hardAssert("Can't handle server close on non-started stream!", stream.isStarted())
                stream.close(StreamState.Error, status)
            }
            26u -> {
                val monitor = target as ConnectivityMonitor
                // Unregisters the default network callback from the connectivity manager.
                monitor.connectivityManager.unregisterNetworkCallback(payload as DefaultNetworkCallback)
            }
            27u -> {
                val monitor = target as ConnectivityMonitor
                // Unregisters the broadcast receiver from the monitor's context.
                monitor.context.unregisterReceiver(payload as NetworkChangeReceiver?)
            }
            28u -> {
                val store = target as RemoteSyncStore
                val networkStatus = payload as NetworkStatus
                val tracker = store.onlineStatusTracker
                // No restart is needed when reachability already agrees with the tracked online
                // status, or when the network is disabled.
                if ((networkStatus == NetworkStatus.REACHABLE && tracker.currentStatus == OnlineStatus.ONLINE)
                    || (networkStatus == NetworkStatus.UNREACHABLE && tracker.currentStatus == OnlineStatus.OFFLINE)
                    || !store.networkEnabled
                ) {
                    return
                }
                DebugLog.debug("RemoteStore", "Restarting streams for network reachability change.")
                // The streams are stopped and the status reset to UNKNOWN. Both streams skip their
                // backoff, so startStreams reconnects right away instead of waiting.
                store.networkEnabled = false
                store.stopStreams()
                tracker.updateStatus(OnlineStatus.UNKNOWN)
                store.writeStream.skipBackoff()
                store.watchStream.skipBackoff()
                store.startStreams()
            }
            else -> {
                val configBundle = target as ConfigBundle?
                val useCaseState = payload as UseCaseState
                // Collects the bundle's entries when a bundle is present; a null bundle leaves the
                // set empty.
                val entries = HashSet<Any?>()
                if (configBundle != null) {
                    entries.addAll(configBundle.entries)
                }
                // Fails when the use case has no config.
                useCaseState.config!!
            }
        }
    }
}
