package app.dispatch

import android.app.job.JobParameters
import app.extras.CreationExtras
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import config.ConfigBundle
import controllers.CallbackController
import core.UseCaseConfig
import core.UseCaseState
import credentials.CredentialCallback
import credentials.CredentialResult
import events.PlayerUpdate
import executor.MarkingExecutor
import failures.CredentialFailure
import function.ValueCallback
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.PlayerController
import reporting.KeyValueReporter
import reporting.MetadataHolder
import reporting.ReportingController
import reporting.UserInfo
import tasks.QueuedTask
import tasks.TaskQueue
import workers.CrashWorkers

@RunWith(RobolectricTestRunner::class)
class DispatchJobsTest {

    private val received = ArrayList<Any?>()
    private val callback = object : CredentialCallback {
        override fun onResult(result: CredentialResult?) {
            received.add(result)
        }

        override fun deliverError(error: Any?) {
            received.add(error)
        }
    }

    @Test
    fun creationExtrasAreEqualByEntriesAlone() {
        val first = object : CreationExtras() {}
        val second = object : CreationExtras() {}
        first.extras["key"] = 1
        second.extras["key"] = 1
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
        second.extras["key"] = 2
        assertNotEquals(first, second)
    }

    @Test
    fun markingExecutorMarksTheThreadOnlyWhileATaskRuns() {
        val executor = MarkingExecutor(Runnable::run)
        executor.execute { received.add(executor.inExecution.get()) }
        assertThrows(IllegalStateException::class.java) { executor.execute { error("task failed") } }
        assertEquals(listOf(true), received)
        assertNull(executor.inExecution.get())
    }

    @Test
    fun queuedTaskWaitsWhileTheIndexIsNegative() {
        val queue = TaskQueue()
        queue.activeIndex = -1
        DispatchRunnable(10, queue, QueuedTask { received.add("first") }).run()
        assertEquals(listOf<Any?>(), received)
        queue.activeIndex = 0
        DispatchRunnable(10, queue, QueuedTask { received.add("second") }).run()
        assertEquals(listOf("first"), received)
        assertEquals(1, queue.pendingTasks.size)
    }

    @Test
    fun credentialResultsAndErrorsReachTheCallback() {
        val failure = CredentialFailure()
        val result = CredentialResult()
        val controller = CallbackController(callback)
        DispatchRunnable(11, callback, failure).run()
        DispatchRunnable(12, callback, objectRef("held")).run()
        DispatchRunnable(14, callback, "error").run()
        DispatchRunnable(15, callback, result).run()
        DispatchRunnable(20, controller, result).run()
        DispatchRunnable(21, controller, objectRef("held by controller")).run()
        DispatchRunnable(22, controller, failure).run()
        assertEquals(listOf(failure, "held", "error", result, result, "held by controller", failure), received)
    }

    @Test
    fun jobIsFinishedWithoutReschedule() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        val constructor = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
        val arguments = constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        DispatchRunnable(13, service, constructor.newInstance(*arguments.toTypedArray())).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun valueUpdateAndReportedValueReachTheirTargets() {
        DispatchRunnable(16, ValueCallback { received.add(it) }, "value").run()
        assertEquals(listOf("value"), received)
        val player = PlayerController()
        val update = PlayerUpdate()
        DispatchRunnable(17, player, update).run()
        assertSame(update, player.currentUpdate)
        val reporter = KeyValueReporter()
        reporter.setValue("old", true)
        DispatchRunnable(18, reporter, "new").run()
        assertEquals("new", reporter.value.reference)
        assertFalse(reporter.value.isMarked)
    }

    @Test
    fun changedUserIdIsSanitizedAndWrittenOnce() {
        val file = File.createTempFile("user", ".txt")
        val userInfo = UserInfo(CrashWorkers(), file)
        val controller = ReportingController(MetadataHolder(userInfo))
        val setUserId = { id: String? ->
            DispatchRunnable(19, controller, id).run()
            userInfo.workers.diskWriteWorker.submit {}.get()
        }
        setUserId(" " + "u".repeat(1030))
        assertEquals("u".repeat(1024), file.readText())
        assertFalse(userInfo.userIdRef.isMarked)
        file.writeText("untouched")
        setUserId("u".repeat(1024))
        assertEquals("untouched", file.readText())
        setUserId(null)
        assertEquals("", file.readText())
        file.writeText("untouched")
        setUserId(null)
        assertEquals("untouched", file.readText())
        file.delete()
    }

    @Test
    fun bothJobsAreCancelledFirstOneFirst() {
        val first = Job()
        val second = Job()
        first.invokeOnCompletion { received.add("first") }
        second.invokeOnCompletion { received.add("second") }
        DispatchRunnable(23, objectRef(first), objectRef(second)).run()
        assertEquals(listOf("first", "second"), received)
        assertTrue(first.isCancelled && second.isCancelled)
    }

    @Test
    fun otherTypesNeedAUseCaseConfig() {
        DispatchRunnable(29, ConfigBundle(setOf("entry")), UseCaseState(UseCaseConfig())).run()
        DispatchRunnable(-1, null, UseCaseState(UseCaseConfig())).run()
        assertThrows(NullPointerException::class.java) { DispatchRunnable(30, null, UseCaseState(null)).run() }
    }

    private fun objectRef(element: Any?) = Ref.ObjectRef<Any?>().apply { this.element = element }
}
