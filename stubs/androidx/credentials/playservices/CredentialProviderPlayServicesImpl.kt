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
        fun `$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(callback: CredentialCallback?, error: Exception?) {
            callback!!.deliverError(error)
        }

        @JvmStatic
        fun `$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(callback: CredentialCallback?, error: Ref.ObjectRef<*>?) {
            callback!!.deliverError(error!!.element)
        }
    }
}
