package workers

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CrashWorkers {

    @JvmField val diskWriteWorker: ExecutorService = Executors.newSingleThreadExecutor()
}
