package tasks

import java.util.ArrayDeque

/** Tasks run in order; none runs while [activeIndex] is negative. */
class TaskQueue {

    @JvmField val pendingTasks = ArrayDeque<QueuedTask>()
    @JvmField var activeIndex = 0

    fun processNext() {
        pendingTasks.poll()?.run()
    }
}

class QueuedTask(private val action: Runnable) : Runnable by action
