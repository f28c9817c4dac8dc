package com.drarovex.koreatech.tools.flashnotif.main.notif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed apps that a user can launch, with their labels and icons, from the
 * PackageManager.
 */
public class ApkInfoExtractor {

    Context context;

    public ApkInfoExtractor(Context context) {
        this.context = context;
    }

    /**
     * Package names of the apps with a MAIN/LAUNCHER activity, each once.
     */
    public List<String> GetAllInstalledApkInfo() {
        List<String> packageNames = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packageNames.contains(packageName)) {
                packageNames.add(packageName);
            }
        }
        return packageNames;
    }

    /**
     * The app's label, or the package name itself for a package that is not installed.
     */
    public String GetAppName(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The app's icon, or null for a package that is not installed.
     */
    public Drawable getAppIconByPackageName(String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
