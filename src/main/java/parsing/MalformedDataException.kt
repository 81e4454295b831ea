package parsing

import java.io.IOException

/** Thrown when received data does not have the expected form. */
class MalformedDataException(message: String?, cause: Throwable?) : IOException(message, cause) {

    companion object {
        fun create(message: String?, cause: Throwable?) = MalformedDataException(message, cause)
    }
}
