/*
 * Lists the package names of every app the package manager reports as installed, reaching it
 * through the application's context.
 */
package app.utils;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The packages installed on the device, whose apps the performance choices put first.
 */
public final class InstalledPackages {
    public static List<String> getInstalledPackages() {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra package details; only each entry's name is kept, in the order
        // returned.
        for (PackageInfo info : Application.getAppContext().getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }
}
