/*
 * Stand-in for the Play Services credential provider, a sign-in service that is not rebuilt here.
 * It keeps only the two completion steps that types 11 and 12 call: both hand an error to the callback.
 */
package androidx.credentials.playservices

import credentials.CredentialCallback
import kotlin.jvm.internal.Ref

class CredentialProviderPlayServicesImpl {

    companion object {
        @JvmStatic
        fun deliverError(callback: CredentialCallback?, error: Exception?) {
            callback!!.deliverError(error)
        }

        @JvmStatic
        fun deliverHeldError(callback: CredentialCallback?, error: Ref.ObjectRef<*>?) {
            callback!!.deliverError(error!!.element)
        }
    }
}
