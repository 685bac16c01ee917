package unnamed

import android.util.Log

object Helpers {
    /** Logs [label] followed by [value] under [tag]. */
    fun logValue(label: String, value: String?, tag: String) {
        Log.d(tag, label + value)
    }

    fun join(vararg parts: String): String = parts.joinToString("")
}
