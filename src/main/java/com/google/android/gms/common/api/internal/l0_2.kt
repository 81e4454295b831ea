package com.google.android.gms.common.api.internal

/** A plain holder of three values. */
class l0_2(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?)
