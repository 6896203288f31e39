/*
 * Reads versionName from the app's own PackageInfo; a NameNotFoundException goes to the caller.
 */
package com.britevik.fmd.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
