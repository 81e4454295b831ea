/*
 * An empty class with no fields or methods.
 */
package capture

class CaptureConfig
