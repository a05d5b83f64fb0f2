package app.core.log

import android.util.Log

object DtLog {
    @JvmStatic
    fun e(tag: String, e: Throwable) {
        Log.e(tag, e.toString(), e)
    }
}
