/*
 * Drives BitmapUtilActivity under Robolectric through its start screen and each path of the
 * use-theme button. One test covers a launcher that is running, and another covers one that is
 * installed but not running or has no launch activity. The others cover a launcher APK bundled in
 * assets, no launcher with and without a market app, and icon framing. installLauncher fakes the
 * package manager and clickUseTheme drives the button. DownloadTest reuses clickUseTheme to reach
 * the download dialog.
 */
package com.dalrarel.launcher.duolaeimeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrarel.launcher.duolaeimeng.util.MarketUtil;
import com.dalrarel.launcher.duolaeimeng.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilActivityTest {
    /**
     * The package and process name that the theme code checks for the launcher.
     */
    static final String LAUNCHER = "com.dalrarel.launcher";

    /** The README's start: BitmapUtilActivity built under ThemeApplication from the manifest. */
    @Test
    public void start_showsThemeNameSizeAndPreviews() {
        BitmapUtilActivity activity = Robolectric.buildActivity(BitmapUtilActivity.class).setup().get();
        // Confirms the manifest's application class is the one the activity runs under.
        assertEquals(ThemeApplication.class, activity.getApplication().getClass());
        assertEquals("Duolaeimeng", text(activity, R.id.theme_name));
        // The size is derived the same way as Util.getSelfApkSize, so the label must match it
        // exactly.
        long size = new File(activity.getApplicationInfo().sourceDir).length();
        assertTrue(size > 0);
        assertEquals("Size: " + Formatter.formatFileSize(activity, size), text(activity, R.id.theme_size));
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // Four preview images; position 3 is the last.
        assertEquals(4, gallery.getAdapter().getCount());
        ImageView preview = (ImageView) gallery.getAdapter().getView(3, null, gallery);
        // The shadow records which drawable resource built the image.
        assertEquals(R.drawable.theme_img_des_3, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void useTheme_runningLauncher_getsThemeCopyAndChangeThemeBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncher(true);
        // PackageUtil.getTopRunningApp reads the running processes, so a process with the
        // launcher's name makes the launcher count as running.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = LAUNCHER;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        clickUseTheme();

        String path = Util.getSelfThemeApkFilePath(app);
        // The theme copy must equal the app's own APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The first broadcast sent must be the theme change, carrying the copy's path.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("action.changeTheme", broadcast.getAction());
        assertEquals(path, broadcast.getStringExtra("theme_path"));
    }

    @Test
    public void useTheme_launcherNotRunning_onlyStartsIt_orToastsWithoutLaunchActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed with a launch activity but no running process, so the launcher is only started
        // and no broadcast is sent.
        installLauncher(true);
        clickUseTheme();
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Reinstalled without a launch activity, getLaunchIntentForPackage returns null, so
        // PackageUtil.startApp shows the toast and starts nothing.
        shadowOf(app.getPackageManager()).removePackage(LAUNCHER);
        installLauncher(false);
        clickUseTheme();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useTheme_bundledLauncher_opensInstallerOnCopyAndCloses() throws Exception {
        ThemeApplication app = (ThemeApplication) RuntimeEnvironment.getApplication();
        // Builds a zip holding assets/launcher.apk and adds it to the AssetManager through its
        // addAssetPath method, so that opening launcher.apk finds it.
        File zip = new File(app.getCacheDir(), "assets.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/launcher.apk"));
        out.write("launcher apk".getBytes("UTF-8"));
        out.close();
        app.getAssets().getClass().getMethod("addAssetPath", String.class).invoke(app.getAssets(), zip.getPath());

        BitmapUtilActivity activity = clickUseTheme();

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File copy = new File(installer.getData().getPath());
        // The bundled APK is copied into the APK cache folder as launcher.apk and handed to the
        // installer from there.
        assertEquals(new File(app.getApkCacheDir(), "launcher.apk"), copy);
        assertEquals("launcher apk", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        // The activity closes itself after opening the installer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void useTheme_noLauncher_opensMarket_elseShowsDownloadDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // With no launcher and no market app, the button shows the download dialog.
        clickUseTheme();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Duolaeimeng needs the launcher. Download it now?",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "com.market.Details";
        // Registers an activity for exactly the market intent of the launcher, so MarketUtil.judge
        // now returns false.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(MarketUtil.getIntent(LAUNCHER), market);
        BitmapUtilActivity activity = clickUseTheme();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + LAUNCHER), started.getData());
        // The market path opens no new dialog; the latest dialog is still the one from the first
        // click.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void createThemeStyleBitmap_framesIconAtBackgroundSize_orReturnsIconWithoutBackground() {
        BitmapUtilActivity activity = Robolectric.buildActivity(BitmapUtilActivity.class).setup().get();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Bitmap background = Bitmap.createBitmap(72, 60, Bitmap.Config.ARGB_8888);
        // A 48x48 icon on a 72x60 background comes back at 72x60.
        Bitmap styled = activity.createThemeStyleBitmap(icon, background);
        assertEquals(72, styled.getWidth());
        assertEquals(60, styled.getHeight());
        // Without a background, the very same icon object is returned.
        assertSame(icon, activity.createThemeStyleBitmap(icon, null));
    }

    /**
     * Public so that DownloadTest can reach the download dialog through it. Idling the main looper
     * runs work the click posted.
     */
    public static BitmapUtilActivity clickUseTheme() {
        BitmapUtilActivity activity = Robolectric.buildActivity(BitmapUtilActivity.class).setup().get();
        activity.findViewById(R.id.lay_use_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Installs the launcher package only; withLaunchActivity adds a MAIN/LAUNCHER activity so that
     * getLaunchIntentForPackage finds one.
     */
    private static void installLauncher(boolean withLaunchActivity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LAUNCHER;
        pm.installPackage(info);
        if (withLaunchActivity) {
            ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Launcher");
            pm.addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(home, filter);
        }
    }

    private static String text(BitmapUtilActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
