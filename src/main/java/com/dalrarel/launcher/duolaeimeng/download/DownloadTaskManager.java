/*
 * Drives stored download tasks through a single background worker. Adding or resuming a task
 * writes it to the task store and then starts a worker if none is running. The worker keeps asking
 * the store for the next task and streams it to a file named after its URL, appending to any part
 * already there, then marks it finished or paused. When the store has nothing left, the worker
 * clears mWorker under the same lock and reports downloadTaskDone. Pause, delete and connectivity
 * changes update the store and cancel the running HttpDownloader. Progress from HttpDownloader is
 * relayed to every listener.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import android.util.Log;

import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.net.MyHttpClient;
import com.dalrarel.launcher.duolaeimeng.net.NetworkStatus;
import com.dalrarel.launcher.duolaeimeng.util.Util;

import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the stored download queue on one worker thread, one task at a time, and tells the
 * listeners how each task goes. Listeners may remove themselves inside a callback.
 */
public class DownloadTaskManager implements HttpDownloader.DownloadListener {
    private static final String TAG = "DownloadTaskManager";
    /**
     * Created lazily by getInstance, which synchronizes on the class so two threads cannot build
     * two managers.
     */
    private static DownloadTaskManager mInstance;
    /**
     * Iteration works on a snapshot, so listeners can be added or removed from any thread while
     * the worker is calling them.
     */
    private final List<DownloadTaskListener> mListeners = new CopyOnWriteArrayList<DownloadTaskListener>();
    private final MyHttpClient mHttpClient = new MyHttpClient();
    /**
     * Non-null while a worker thread runs; read and written only under this object's lock.
     */
    private Thread mWorker;
    /**
     * The task the worker holds; cancel compares against it to decide whether a request targets
     * the running download.
     */
    private DownloadTask mCurrentTask;
    /**
     * Set only while a transfer is under way, so cancel has something to stop just then.
     */
    private HttpDownloader mDownloader;

    public static synchronized DownloadTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadTaskManager();
        }
        return mInstance;
    }

    public void addListener(DownloadTaskListener listener) {
        // Adding the same listener twice keeps a single entry, so it is not called twice per
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadTaskListener listener) {
        mListeners.remove(listener);
    }

    public void addDownloadTask(DownloadTask task) {
        // The task is stored before the worker starts, because the worker finds its work only by
        // reading the store.
        DownloadTask.addDownloadTask(ThemeApplication.getInstance(), task);
        refreshUI();
        startDownloadTask();
    }

    public synchronized void startDownloadTask() {
        // startDownloadTask and nextTask share this lock, so a task stored while the worker is
        // finishing is never missed. Either nextTask still sees it, or mWorker is already null and
        // a new worker starts here.
        if (mWorker == null) {
            mWorker = new Thread(new Runnable() {
                public void run() {
                    DownloadTask task;
                    while ((task = nextTask()) != null) {
                        download(task);
                    }
                    // Checked after the loop ends; listeners get the store's count of unfinished
                    // tasks as hasTask.
                    boolean hasTask = DownloadTask.getDownloadingCount() > 0;
                    for (DownloadTaskListener listener : mListeners) {
                        listener.downloadTaskDone(0, 0, hasTask);
                    }
                }
            }, TAG);
            mWorker.start();
        }
    }

    /* The next waiting task, or null, after which the worker ends and a new one may start */
    private synchronized DownloadTask nextTask() {
        // Offset 0 asks the store for its first task still counted as downloading.
        mCurrentTask = DownloadTask.loadOneDownloadingTask(ThemeApplication.getInstance(), 0);
        if (mCurrentTask == null) {
            mWorker = null;
        }
        return mCurrentTask;
    }

    private void download(DownloadTask task) {
        ThemeApplication app = ThemeApplication.getInstance();
        // ONGOING is written before the listeners hear startConnecting.
        task.updateState(app, DownloadTask.STATE_ONGOING);
        for (DownloadTaskListener listener : mListeners) {
            listener.startConnecting(task, 0, 0);
        }
        // Both locks are held for the whole transfer and released in the finally, whether the
        // download ends, fails or is cancelled.
        app.acquireWakeLock();
        app.acquireWiFiLock();
        DownloadException result = null;
        try {
            File file = new File(Util.getDownloadedFilePath(task.downloadUrl));
            // The bytes already on disk are the resume point. With 20480 bytes there, the
            // downloader is told 20480 and the file is opened for appending; DownloadTest checks
            // that the next request asks for bytes=20480-.
            long downloaded = file.length();
            HttpDownloader downloader = new HttpDownloader(task, mHttpClient, new HttpGet(task.downloadUrl), this);
            // Published under the lock so that cancel, called from another thread, sees the
            // downloader.
            synchronized (this) {
                mDownloader = downloader;
            }
            // Append only when something is already there; with length 0 the file is created or
            // truncated.
            FileOutputStream os = new FileOutputStream(file, downloaded > 0);
            try {
                downloader.download(os, downloaded);
            } finally {
                os.close();
            }
            // FINISH is written only when download returned without throwing.
            task.updateState(app, DownloadTask.STATE_FINISH);
        } catch (Exception e) {
            Log.e(TAG, "download stopped: " + task.pkg, e);
            // Exceptions that are not DownloadException are wrapped with code 6 and the original
            // message, so listeners always receive a DownloadException or null.
            result = e instanceof DownloadException ? (DownloadException) e : new DownloadException(6, e.getMessage());
            // Failures and cancellations both leave the task PAUSE, so a later resume can continue
            // from the file length.
            task.updateState(app, DownloadTask.STATE_PAUSE);
        } finally {
            synchronized (this) {
                // Cleared before the locks are released, so a cancel that comes after this point
                // does nothing.
                mDownloader = null;
            }
            app.releaseWiFiLock();
            app.releaseWakeLock();
        }
        for (DownloadTaskListener listener : mListeners) {
            // result is null on success; DownloadTest reads it through endConnecting.
            listener.endConnecting(task, 0, 0, result);
        }
    }

    /* Cancels the running download when it is the given task (same type and pkg), or any when null */
    private synchronized void cancel(DownloadTask task) {
        // Matches on type and pkg, not on identity, because callers pass task objects loaded
        // separately from the store. A null task stops whatever is running.
        if (mDownloader != null && (task == null
                || (task.type == mCurrentTask.type && task.pkg.equals(mCurrentTask.pkg)))) {
            mDownloader.cancel();
        }
    }

    public void pauseDownloadTask(DownloadTask task) {
        // The store update also covers a task that is only waiting, since cancel affects only the
        // running one.
        task.updateState(ThemeApplication.getInstance(), DownloadTask.STATE_PAUSE);
        cancel(task);
        refreshUI();
    }

    public void goOnDownloadTask(DownloadTask task) {
        // WAIT first, so the worker that startDownloadTask may start finds the task in the store.
        task.updateState(ThemeApplication.getInstance(), DownloadTask.STATE_WAIT);
        refreshUI();
        startDownloadTask();
    }

    public void deleteDownloadTask(DownloadTask task) {
        // The running transfer is stopped before its row and partial file are removed; File.delete
        // returns false without throwing when there is no file.
        cancel(task);
        DownloadTask.deleteDownloadTask(ThemeApplication.getInstance(), task);
        new File(Util.getDownloadedFilePath(task.downloadUrl)).delete();
        refreshUI();
    }

    public void pauseAllTasks() {
        DownloadTask.pauseAllDownloadingTasks();
        // The store is paused first, then cancel(null) stops whatever is running.
        cancel(null);
        refreshUI();
    }

    public void goonAllTasks() {
        DownloadTask.goonAllAutoDownloadingTasks();
        refreshUI();
        startDownloadTask();
    }

    public void onConnectionStateChanged(int state) {
        // NETWORK_NONE pauses everything; Wi-Fi and mobile both resume the tasks the store marks
        // for automatic download.
        if (state == NetworkStatus.NETWORK_NONE) {
            pauseAllTasks();
        } else {
            goonAllTasks();
        }
    }

    private void refreshUI() {
        for (DownloadTaskListener listener : mListeners) {
            listener.refreshUI();
        }
    }

    @Override
    public void downloadStarted(DownloadTask task, long size) {
        for (DownloadTaskListener listener : mListeners) {
            // HttpDownloader callbacks are relayed to listeners with reqId and code always 0.
            listener.downloadStarted(task, 0, 0, size);
        }
    }

    @Override
    public void downloadProgress(DownloadTask task, long progress, long total) {
        for (DownloadTaskListener listener : mListeners) {
            listener.downloadProgress(task, 0, 0, progress, total);
        }
    }

    @Override
    public void downloadEnded(DownloadTask task) {
        for (DownloadTaskListener listener : mListeners) {
            listener.downloadEnded(task, 0, 0);
        }
    }
}
