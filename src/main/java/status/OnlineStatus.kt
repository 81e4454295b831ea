package status

enum class OnlineStatus { ONLINE, OFFLINE, UNKNOWN }
