/*
 * Holds one static helper, exposed to Java through JvmStatic, that checks the target and the
 * running API level before it hands a reflective call to ReflectionInvoker; a null args array is
 * spread as no arguments.
 */
package app.reflection

import android.os.Build
import app.core.sdk.data.telephony.ReflectionInvoker

object ReflectionUtils {
    /**
     * The first of the getters that the class has, called on target with args; null without a
     * target, below minSdk or when none can be called.
     */
    @JvmStatic
    fun callFirstAvailable(
        invoker: ReflectionInvoker, className: String, getters: Array<String>, target: Any?,
        args: Array<Any>?, minSdk: Int
    ): Any? = if (target == null || Build.VERSION.SDK_INT < minSdk) null
    else invoker.invokeMethod(className, getters, target, *(args ?: emptyArray()))
}
