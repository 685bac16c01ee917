/*
 * Exposes native checks through JNI and loads their library lazily, once per process, caching the
 * outcome for every later call.
 */
package ir.norsalor.omnichannel

/**
 * Thin JNI bridge to libnative_security.so.
 * Load failures are tolerated.
 */
object NativeSecurityChecks {
    /**
     * null means no load has been tried yet; true or false is the cached outcome, so a failed load
     * is never retried.
     */
    @Volatile
    private var libraryLoaded: Boolean? = null
    /**
     * Calling any external function before isLoaded() returns true throws UnsatisfiedLinkError;
     * only getSystemProperty guards itself.
     */
    @JvmStatic
    external fun nativeLightweightRuntimeCompromised(): Boolean

    @JvmStatic
    external fun nativeTracerPidDetected(): Boolean

    @JvmStatic
    external fun nativeMapsSuspicious(): Boolean

    @JvmStatic
    external fun nativeMountNamespaceSuspicious(): Boolean

    @JvmStatic
    external fun nativeDangerousSystemProperties(): Boolean

    @JvmStatic
    external fun nativeGetSystemProperty(key: String): String

    /**
     * Double-checked locking: the volatile read skips the lock after the first call, and the inner
     * check stops two threads from both loading the library.
     */
    fun isLoaded(): Boolean {
        if (libraryLoaded == null) {
            synchronized(this) {
                if (libraryLoaded == null) {
                    libraryLoaded = try {
                        System.loadLibrary("native_security")
                        true
                    } catch (_: UnsatisfiedLinkError) {
                        false
                    }
                }
            }
        }
        return libraryLoaded == true
    }

    fun getSystemProperty(key: String): String? {
        if (!isLoaded()) return null
        return try {
            nativeGetSystemProperty(key).takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
    }
}
