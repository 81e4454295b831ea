package remote

/** Receives the headers and the close of a call on [stream]; types 24 and 25 handle them. */
class StreamListener(@JvmField val stream: RemoteStream)
