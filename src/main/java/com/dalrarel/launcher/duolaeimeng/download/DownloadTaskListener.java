/*
 * Callbacks for following a download run: connection start and end (with any DownloadException),
 * transfer start with file size, progress in current and total bytes, task end, batch completion
 * and UI refresh. Most carry the task's number and the total task count.
 */
package com.dalrarel.launcher.duolaeimeng.download;

public interface DownloadTaskListener {

    public abstract void startConnecting(DownloadTask task, int taskNum, int allTaskNum);

    public abstract void endConnecting(DownloadTask task, int taskNum, int allTaskNum, DownloadException e);

    public abstract void downloadStarted(DownloadTask task, int taskNum, int allTaskNum, long fileSize);

    public abstract void downloadEnded(DownloadTask task, int taskNum, int allTaskNum);
    
    public abstract void downloadTaskDone(int taskNum, int allTaskNum, boolean hasTask);

    public abstract void downloadProgress(DownloadTask task, int taskNum, int allTaskNum, long currSize, long totalSize);

    public abstract void refreshUI();

}
