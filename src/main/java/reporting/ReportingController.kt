package reporting

import java.io.File
import java.util.concurrent.atomic.AtomicMarkableReference
import workers.CrashWorkers

/** Crash reporting; type 19 sets the user id. */
class ReportingController(@JvmField val metadataHolder: MetadataHolder)

class MetadataHolder(@JvmField val userInfo: UserInfo)

/** The user id, marked while it is not yet written to [userFile]. */
class UserInfo(@JvmField val workers: CrashWorkers, @JvmField val userFile: File) {

    @JvmField val userIdRef = AtomicMarkableReference<String?>(null, false)
}
