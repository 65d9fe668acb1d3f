/*
 * Holds process-wide state for the app: a static self-reference, screen size read once at startup,
 * a handler that shows toasts, the choice of APK cache directory, and counted wake and Wi-Fi
 * locks. onCreate must run before getInstance, getScreenWidth or getScreenHeight are used; until
 * then they return null or 0. Toasts go through the handler, so callers on any thread reach the
 * thread that created it. Each lock pair keeps a counter, so nested acquire and release calls hold
 * the lock until the last release.
 */
package com.dalrarel.launcher.duolaeimeng;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrarel.launcher.duolaeimeng.db.LauncherProvider;
import com.dalrarel.launcher.duolaeimeng.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThemeApplication extends Application {
    private static ThemeApplication mInstance;
    private static int mScreenHeight;
    private static int mScreenWidth;
    private MyHandler mHandler;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock mWakeLock = null;
    private int mWiFiFlag = 0;
    private int mPowerFlag = 0;
    /**
     * Held weakly so the application does not keep the provider alive. It is null until
     * setLauncherProvider runs, and get() can return null once the provider has been collected.
     */
    WeakReference<LauncherProvider> mLauncherProvider = null;
    private static String TAG = "ThemeApplication";
    private boolean isSdcardAvailable = true;

    public static ThemeApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Built in onCreate, so the handler binds to the main thread's looper and every toast
        // shows there.
        this.mHandler = new MyHandler(this);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public void setLauncherProvider(LauncherProvider provider) {
        this.mLauncherProvider = new WeakReference<>(provider);
    }

    public LauncherProvider getLauncherProvider() {
        return this.mLauncherProvider.get();
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * External storage is used only when both the app's own flag and Util.isSDCardAvailable agree.
     * Otherwise the APK cache falls back to internal storage. The result of mkdirs is ignored,
     * which is harmless when the directory already exists.
     */
    public String getApkCacheDir() {
        String strCacheDir;
        if (this.isSdcardAvailable && Util.isSDCardAvailable()) {
            File apkDir = new File(getSdcardCacheDir(), "apk");
            apkDir.mkdirs();
            strCacheDir = apkDir.getAbsolutePath();
        } else {
            File cacheDir = getFilesDir();
            strCacheDir = cacheDir.getAbsolutePath();
        }
        return strCacheDir;
    }

    public String getSdcardCacheDir() {
        // getExternalCacheDir returns null when external storage is not ready, which leads to the
        // manual path below.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            // Fall back to the conventional external cache path
            cacheDir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName() + "/cache");
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public boolean isSdcardAvailable() {
        return this.isSdcardAvailable;
    }

    public void setSdcardAvailable(boolean isSdcardAvailable) {
        this.isSdcardAvailable = isSdcardAvailable;
    }

    public void showToast(int msg) {
        showToast(getResources().getString(msg));
    }

    /**
     * Builds no UI itself and only posts a message, so it can be called off the main thread.
     */
    public void showToast(String msg) {
        Message sMessage = this.mHandler.obtainMessage(MyHandler.MSG_TOAST);
        sMessage.obj = msg;
        this.mHandler.sendMessage(sMessage);
    }

    /**
     * Each call adds one to the count, but only the first call, while no lock exists, creates and
     * acquires one. For example, two acquires give a count of 2 and one held lock. A release drops
     * the count to 1 and keeps the lock; a second release drops it to 0 and frees it.
     */
    public void acquireWakeLock() {
        this.mPowerFlag++;
        if (this.mPowerFlag <= 1 && this.mWakeLock == null) {
            Log.i(TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            this.mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // The guard keeps extra releases from pushing the count below zero.
        if (this.mPowerFlag >= 1) {
            this.mPowerFlag--;
            if (this.mPowerFlag <= 0 && this.mWakeLock != null && this.mWakeLock.isHeld()) {
                this.mWakeLock.release();
                this.mWakeLock = null;
            }
        }
    }

    public void acquireWiFiLock() {
        this.mWiFiFlag++;
        if (this.mWiFiFlag <= 1) {
            if (this.wifiLock == null) {
                this.wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "kanbox");
            }
            if (!this.wifiLock.isHeld()) {
                // With reference counting off, one release() frees the lock no matter how often it
                // was acquired, so mWiFiFlag alone does the counting. The lock object is kept
                // after release and reused.
                this.wifiLock.setReferenceCounted(false);
                this.wifiLock.acquire();
                Log.i(TAG, "wifi lock=" + this.wifiLock.toString());
            }
        }
    }

    public void releaseWiFiLock() {
        if (this.mWiFiFlag >= 1) {
            this.mWiFiFlag--;
            if (this.mWiFiFlag <= 0 && this.wifiLock != null && this.wifiLock.isHeld()) {
                Log.i(TAG, "Releasing wifi lock");
                this.wifiLock.release();
            }
        }
    }

    static class MyHandler extends Handler {
        private Context mAppContext;
        public static final int MSG_TOAST = 1;
        public static final int MSG_IMAGE_TOAST = 2;

        public MyHandler(Context context) {
            this.mAppContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOAST:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    String sToast_Msg = String.valueOf(msg.obj);
                    Toast.makeText(this.mAppContext, sToast_Msg, Toast.LENGTH_SHORT).show();
                    return;
                case MSG_IMAGE_TOAST:
                    // This case expects a Bitmap in obj and shows it as an image-only toast with
                    // the default duration.
                    Bitmap sBitmap = (Bitmap) msg.obj;
                    ImageView sImageView = new ImageView(this.mAppContext);
                    sImageView.setImageBitmap(sBitmap);
                    Toast sToast = new Toast(this.mAppContext);
                    sToast.setView(sImageView);
                    sToast.show();
                    return;
                default:
                    return;
            }
        }
    }
}
