/*
 * Returns false in the main process, whose name equals the package name. Elsewhere it returns
 * true, unless the name ends with the SDK suffix and countSdkProcess is false.
 */
package app.sdk.lifecycle.process

import android.app.Application
import android.content.Context
import com.raltatia.sdk.domain.CollectionSdk

/**
 * Process check for the SDK's start: true in a secondary process of the app (a process named
 * "package:suffix"), where the start skips loading config. The SDK's own process counts only when
 * countSdkProcess is set.
 */
object AllowedPackages {
    @JvmStatic
    fun isAllowed(context: Context, countSdkProcess: Boolean): Boolean {
        val processName = Application.getProcessName()
        if (processName == context.packageName) return false
        return countSdkProcess || !processName.endsWith(CollectionSdk.SDK_PROCESS_SUFFIX)
    }
}
