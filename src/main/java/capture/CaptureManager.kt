package capture

class CaptureManager {

    /** The config in force, or null when none is. */
    @JvmField var config: CaptureConfig? = null

    fun applyConfig(config: CaptureConfig?) {
        this.config = config
    }
}
