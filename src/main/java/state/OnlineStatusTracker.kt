package state

import status.OnlineStatus

class OnlineStatusTracker {

    @JvmField var currentStatus = OnlineStatus.UNKNOWN

    fun updateStatus(status: OnlineStatus) {
        currentStatus = status
    }
}
