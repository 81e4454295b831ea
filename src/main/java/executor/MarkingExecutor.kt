package executor

import app.dispatch.DispatchRunnable
import java.util.concurrent.Executor

/** Runs each task on the delegate with [inExecution] set on its thread while it runs. */
class MarkingExecutor(private val delegate: Executor) : Executor {

    @JvmField val inExecution = ThreadLocal<Boolean>()

    override fun execute(command: Runnable) = delegate.execute(DispatchRunnable(4, this, command))
}
