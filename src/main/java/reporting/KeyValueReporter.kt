package reporting

import java.util.concurrent.atomic.AtomicMarkableReference

class KeyValueReporter {

    @JvmField val value = AtomicMarkableReference<String?>(null, false)

    fun setValue(value: String?, mark: Boolean) = this.value.set(value, mark)
}
