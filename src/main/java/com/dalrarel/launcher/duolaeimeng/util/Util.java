/*
 * File helpers for APK handling. They report and copy the app's own APK into the application's APK
 * cache folder, and unpack a launcher APK bundled in assets. They also map a download URL to its
 * file in that folder by the URL's last path segment, so the downloader and the installer agree on
 * the path. All copying goes through copy, which closes both streams.
 */
package com.dalrarel.launcher.duolaeimeng.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;

import com.dalrarel.launcher.duolaeimeng.ThemeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    public static boolean isSDCardAvailable() {
        // True only for MEDIA_MOUNTED; read-only media and other states give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* The size of the app's own APK, formatted for display */
    public static String getSelfApkSize(Context context) {
        // sourceDir is the path of the installed APK, so its length is the app's own size.
        File apk = new File(context.getApplicationInfo().sourceDir);
        return Formatter.formatFileSize(context, apk.length());
    }

    /* Where the theme's APK copy goes for the launcher to read */
    public static String getSelfThemeApkFilePath(Context context) {
        // The name is the package name plus .apk, so each theme gets its own file in the cache
        // folder.
        return new File(ThemeApplication.getInstance().getApkCacheDir(), context.getPackageName() + ".apk").getAbsolutePath();
    }

    /* Copies the app's own APK to path; "" when the copy fails */
    public static String getSelfThemeApkFile(Context context, String path) {
        try {
            copy(new FileInputStream(context.getApplicationInfo().sourceDir), new File(path));
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            // The empty string signals failure; the stack trace is printed and nothing is thrown.
            return "";
        }
    }

    /* The launcher APK bundled in assets, copied to the APK cache folder; null when none is bundled */
    public static File getAssetLauncherApkFile() {
        ThemeApplication app = ThemeApplication.getInstance();
        File file = new File(app.getApkCacheDir(), "launcher.apk");
        try {
            // AssetManager.open throws FileNotFoundException when no such asset exists, which is
            // an IOException and gives null here.
            copy(app.getAssets().open("launcher.apk"), file);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFileNameFromUri(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    public static String getDownloadedFilePath(String url) {
        // Two URLs ending in the same segment map to the same file in the APK cache folder.
        return new File(ThemeApplication.getInstance().getApkCacheDir(), getFileNameFromUri(url)).getAbsolutePath();
    }

    private static void copy(InputStream is, File file) throws IOException {
        // The outer finally closes the input even when the output file cannot be opened.
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                // Copies 4096 bytes at a time until read returns -1.
                byte[] buffer = new byte[4096];
                int num;
                while ((num = is.read(buffer)) != -1) {
                    os.write(buffer, 0, num);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
}
