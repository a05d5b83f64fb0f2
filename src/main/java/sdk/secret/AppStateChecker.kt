/*
 * Answers two questions about the running app: is it in its main process, and should it be the
 * collector among the apps that receive a shared broadcast action? Both properties are worked out
 * again on each read, from ActivityManager and the package manager. Nothing is cached.
 */
package sdk.secret

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

class AppStateChecker(val context: Context, val activityManager: ActivityManager) {
    val isMainProcess:Boolean
        get() {
            // If no running process matches this pid, the name is null and the comparison is
            // false.
            val processName = getCurrentProcessName()
            return processName == context.applicationContext.packageName
        }

    /**
     * Looks through the running processes for the entry with this process's pid. Returns null when
     * the list is null or no entry matches.
     */
    fun getCurrentProcessName(): String? {
        val runningProcesses = activityManager.runningAppProcesses
        runningProcesses?.forEach { processInfo ->
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * Returns true when this app should act as the collector. The first hard-coded package wins,
     * then the second, then the alphabetically first of any other receiver of the action.
     */
    val isCollectorAppInstalled: Boolean
        get() {
        val thisPackageName = context.applicationContext.packageName
        if (thisPackageName.contains("com.staircase3.raltatia")) {
            return true
        }

        val intent = Intent("com.raltatia.IS_DATA_COLLECTOR", null)
        var isMainCollectorInstalled = false
        var isSecondaryCollectorInstalled = false

        // Every app that registers a receiver for the action takes part in the ranking, this app
        // included.
        val packagesInfo = context.packageManager.queryBroadcastReceivers(intent, 0)
        val packagesInstalled = packagesInfo.map { it.activityInfo.packageName }
        val otherCollectorApps = mutableListOf<String>()

        for (installedPackage in packagesInstalled) {
            when {
                installedPackage.contains("com.staircase3.raltatia") -> { isMainCollectorInstalled = true }
                installedPackage.contains("meteor.test.and.grade.internet.connection.speed") -> { isSecondaryCollectorInstalled = true }
                else -> { otherCollectorApps.add(installedPackage) }
            }
        }

        // Sorting lets every installed app pick the same first entry, so they agree on one winner.
        // For example, with other receivers "b.x" and "a.x", only a package containing "a.x" gets
        // true.
        otherCollectorApps.sort()

        // The branch order sets the priority. With no other receivers, firstOrNull gives null and
        // the elvis operator returns true at once.
        return when {
            isMainCollectorInstalled -> {
                false
            }
            thisPackageName.contains("meteor.test.and.grade.internet.connection.speed") -> true
            isSecondaryCollectorInstalled -> {
                false
            }
            else -> thisPackageName
                    .contains(otherCollectorApps.firstOrNull() ?: return true)
        }


    }

}
