package remote

enum class StreamState { Initial, Backoff, Open, Error }
