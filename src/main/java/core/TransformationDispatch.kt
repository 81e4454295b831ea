package core

import function.ValueCallback

/** Type 0: hands the transformation info to the listener. */
class TransformationDispatch(
    private val listener: ValueCallback,
    private val info: Any?,
    @JvmField val type: Int,
) : Runnable {

    override fun run() = listener.accept(info)
}
