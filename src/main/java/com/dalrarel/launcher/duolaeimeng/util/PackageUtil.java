/*
 * Package helpers used by the theme screens and downloads. They check whether a package is
 * installed, check whether the launcher process is running, and start an app now or after a delay
 * on the main thread. For installing an APK there is the system installer screen, or the pm
 * command, which succeeds only on a zero exit code plus a Success line.
 */
package com.dalrarel.launcher.duolaeimeng.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalrarel.launcher.duolaeimeng.R;
import com.dalrarel.launcher.duolaeimeng.ThemeApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PackageUtil {

    public static boolean isInstalledApk(Context context, String pkg) {
        try {
            // Flags 0 fetch only basic info; NameNotFoundException alone means the package is
            // absent.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* Whether the launcher is running */
    public static boolean getTopRunningApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only an exact process name matches; a process with a suffix after a colon does not.
            if ("com.dalrarel.launcher".equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void startApp(String pkg) {
        ThemeApplication app = ThemeApplication.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        // Null when the package is missing or has no MAIN/LAUNCHER activity;
        // BitmapUtilActivityTest checks that the toast then reads Activity not found.
        if (intent == null) {
            app.showToast(R.string.activity_not_found);
            return;
        }
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public static void startAppDelay(Context context, final String pkg, long delayMillis) {
        // Posting to the main looper lets this be called from any thread, and startApp then runs
        // on the UI thread after delayMillis.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                startApp(pkg);
            }
        }, delayMillis);
    }

    public static void installApkNormal(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThemeApplication.getInstance().startActivity(intent);
    }

    /* Installs through the pm command; true only when it reports Success */
    public static boolean installApkSilent(Context context, String path) {
        try {
            // The array form runs pm without a shell, so spaces in path are kept in one argument;
            // -r replaces an installed copy.
            Process process = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", path });
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            boolean success = false;
            while ((line = reader.readLine()) != null) {
                // Using |= means a Success line anywhere in the output counts; output is read to
                // the end before waiting on the process.
                success |= line.contains("Success");
            }
            reader.close();
            // Both the zero exit code and the Success line are needed; any exception, including
            // interruption, gives false.
            return process.waitFor() == 0 && success;
        } catch (Exception e) {
            return false;
        }
    }
}
