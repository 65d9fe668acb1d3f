/*
 * Funnels download commands through one IntentService: the static helpers pack an action code, an
 * optional task type and a DownloadTask (or a list of them) into an Intent and start the service.
 * onHandleIntent then unpacks the Intent on the service's worker thread and forwards the call to
 * the DownloadTaskManager singleton. IntentService handles one intent at a time in arrival order,
 * so commands sent in sequence reach the manager in that order. Adding or resuming a single task
 * is refused with a toast while the network is down. Pausing, deleting and the bulk actions skip
 * that check.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrarel.launcher.duolaeimeng.R;
import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.net.NetworkStatus;
import com.dalrarel.launcher.duolaeimeng.util.Util;

import java.util.ArrayList;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    /**
     * Public, unlike the other action codes, so outside callers can pass it to
     * actionDownloadService. The service answers it by reading the current network state and
     * handing it to the manager.
     */
    public static final String ACTION_CONNECTIVITY = "h";
    
    private static final String ACTION_START_DOWNLOAD = "a";

    private static final String ACTION_ADD_DOWNLOAD_TASK = "b";

    private static final String ACTION_PAUSE_DOWNLOAD_TASK = "c";

    private static final String ACTION_DELETE_DOWNLOAD_TASK = "d";

    private static final String ACTION_GOON_DOWNLOAD_TASK = "e";
    
    private static final String ACTION_PAUSE_ALL_DOWNLOAD_TASK = "f";
    
    private static final String ACTION_GOON_ALL_DOWNLOAD_TASK = "g";

    /**
     * Sends a bare action code with no type or task, so onHandleIntent reads type as 0. This suits
     * actions such as ACTION_CONNECTIVITY that need neither.
     */
    public static void actionDownloadService(Context context, String action) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", action);
        context.startService(it);
    }
    
    
    public static void startDownload (Context context) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_START_DOWNLOAD);
        context.startService(it);
    }
    
    public static void downloadUrlWithPkg(Context context, int type, String downloadUrl, String pkg) {
        downloadUrl(context, type, downloadUrl, 0L, pkg, null);
    }
    
    /**
     * Builds a URL-backed task. A null or empty title is replaced by
     * Util.getFileNameFromUri(downloadUrl), the time is stamped now, and mimeType is
     * MIME_TYPE_APK_URL.
     */
    public static void downloadUrl(Context context, int type, String downloadUrl, long resId, String pkg, String title) {
        if (title == null || title.equals("")) {
            title = Util.getFileNameFromUri(downloadUrl);
        }
        DownloadTask task = new DownloadTask();
        task.sId = resId;
        task.pkg = pkg;
        task.type = type;
        task.downloadUrl = downloadUrl;
        task.title = title;
        task.downloadTime = System.currentTimeMillis();
        task.mimeType = DownloadTask.MIME_TYPE_APK_URL;

        addDownloadTask(context, type, task);
    }

    /**
     * Sets only the package, URL and version fields. Title stays null, sId and downloadTime stay
     * 0, and mimeType keeps its default 0, which is MIME_TYPE_APK.
     */
    public static void downloadApp(Context context, int type, String pkg, String downloadUrl, String version, int versionCode) {
        DownloadTask task = new DownloadTask();
        task.pkg = pkg;
        task.downloadUrl = downloadUrl;
        task.version = version;
        task.versionCode = versionCode;
        
        addDownloadTask(context, type, task);
    }
   
    /**
     * Wraps the single task in a list because the add action always reads a parcelable ArrayList
     * under the key task. The pause, delete and go-on actions send a single parcelable instead.
     */
    public static void addDownloadTask(Context context, int type, DownloadTask task) {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        list.add(task);
        addDownloadTask(context, type, list);
    }

    private static void addDownloadTask(Context context, int type, ArrayList<DownloadTask> list) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_ADD_DOWNLOAD_TASK);
        // The type travels as its own extra, and the service writes it into every received task,
        // replacing whatever type the task carried.
        it.putExtra("type", type);
        it.putExtra("task", list);
        context.startService(it);
    }

    public static void pauseDownloadTask(Context context, int type, DownloadTask task) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_PAUSE_DOWNLOAD_TASK);
        it.putExtra("type", type);
        it.putExtra("task", task);
        context.startService(it);
    }

    public static void deleteDownloadTask(Context context, int type, DownloadTask task) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_DELETE_DOWNLOAD_TASK);
        it.putExtra("type", type);
        it.putExtra("task", task);
        context.startService(it);
    }

    public static void goOnDownloadTask(Context context, int type, DownloadTask task) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_GOON_DOWNLOAD_TASK);
        it.putExtra("type", type);
        it.putExtra("task", task);
        context.startService(it);
    }
    
    public static void pauseAllDownloadTask(Context context, int type) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_PAUSE_ALL_DOWNLOAD_TASK);
        it.putExtra("type", type);
        context.startService(it);
    }
    
    public static void goonAllDownloadTask(Context context) {
        Intent it = new Intent(context, DownloadService.class);
        it.putExtra("action", ACTION_GOON_ALL_DOWNLOAD_TASK);
        context.startService(it);
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            Log.i(TAG, "action=" + action);
            int type;
            Bundle bundle = intent.getExtras();
            // Actions sent without a type (start, go-on-all, connectivity) get the Bundle default
            // of 0 here. Their branches never read it.
            type = bundle.getInt("type");
            if (ACTION_START_DOWNLOAD.equals(action)) {
                DownloadTaskManager.getInstance().startDownloadTask();
            } else if (ACTION_ADD_DOWNLOAD_TASK.equals(action)) {
                // When offline, the whole batch is dropped after the toast rather than kept for
                // later.
                if (downloadPre()) {
                    ArrayList<DownloadTask> list = bundle.getParcelableArrayList("task");
                    for (DownloadTask task : list) {
                        // Each task gets the intent's type before the manager sees it, so the
                        // manager works on the type the sender passed separately.
                        task.type = type;
                        DownloadTaskManager.getInstance().addDownloadTask(task);
                    }
                }
            } else if (ACTION_PAUSE_DOWNLOAD_TASK.equals(action)) {
                DownloadTask task = bundle.getParcelable("task");
                task.type = type;
                DownloadTaskManager.getInstance().pauseDownloadTask(task);
            } else if (ACTION_DELETE_DOWNLOAD_TASK.equals(action)) {
                DownloadTask task = bundle.getParcelable("task");
                task.type = type;
                DownloadTaskManager.getInstance().deleteDownloadTask(task);
            } else if (ACTION_GOON_DOWNLOAD_TASK.equals(action)) {
                // Only single-task resume is gated on connectivity; ACTION_GOON_ALL_DOWNLOAD_TASK
                // below is forwarded even when offline.
                if (downloadPre()) {
                    DownloadTask task = bundle.getParcelable("task");
                    task.type = type;
                    DownloadTaskManager.getInstance().goOnDownloadTask(task);
                }
            } else if (ACTION_PAUSE_ALL_DOWNLOAD_TASK.equals(action)) {
                DownloadTaskManager.getInstance().pauseAllTasks();
            } else if (ACTION_GOON_ALL_DOWNLOAD_TASK.equals(action)) {
                DownloadTaskManager.getInstance().goonAllTasks();
            } else if (ACTION_CONNECTIVITY.equals(action)) {
                int state = NetworkStatus.getInstance().getNetWorkState();
                DownloadTaskManager.getInstance().onConnectionStateChanged(state);
            } 
        }
    }

    /**
     * Returns true when NetworkStatus reports a connection. Otherwise it shows the net_unconnect
     * toast and returns false, and the caller skips the request.
     */
    private boolean downloadPre() {
        boolean result = true;
        if (!NetworkStatus.getInstance().isConnected()) {
            ThemeApplication.getInstance().showToast(R.string.net_unconnect);
            result = false;
        }
        return result;
    }
    
}
