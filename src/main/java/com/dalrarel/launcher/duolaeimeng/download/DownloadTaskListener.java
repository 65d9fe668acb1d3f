package com.dalrarel.launcher.duolaeimeng.download;

/**
 * Callbacks for a single download's connect, start, progress and end, plus downloadTaskDone once
 * the queue work ends; hasTask is passed to report whether tasks remain.
 */
public interface DownloadTaskListener {

    public abstract void startConnecting(DownloadTask task, int what, int downloadUrlType);

    public abstract void endConnecting(DownloadTask task, int responseCode, int what, DownloadException e);

    public abstract void downloadStarted(DownloadTask task, int reqId, int code, long fileSize);

    public abstract void downloadEnded(DownloadTask task, int reqId, int code);
    
    public abstract void downloadTaskDone(int reqId, int code, boolean hasTask);

    public abstract void downloadProgress(DownloadTask task, int reqId, int code, long currSize, long totalSize);

    public abstract void refreshUI();

}
