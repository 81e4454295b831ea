package kotlin.jvm.internal

/** A mutable holder of one value. */
class t_2(@JvmField var a: Any? = null)
