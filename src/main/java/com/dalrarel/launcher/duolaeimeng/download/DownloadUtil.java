/*
 * Handles a request to download a package's APK by starting a download, resuming a paused one,
 * installing a finished file or ignoring the request, depending on the last task reported for that
 * package. The singleton's constructor registers an inner listener with DownloadTaskManager. That
 * listener keeps downloadTasks, a map from package name to the latest DownloadTask, in step with
 * the manager's callbacks. downloadUrlApk reads the map to choose what to do and hands new or
 * resumed downloads to DownloadService.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import android.content.Context;
import android.widget.Toast;

import com.dalrarel.launcher.duolaeimeng.R;
import com.dalrarel.launcher.duolaeimeng.net.NetworkStatus;
import com.dalrarel.launcher.duolaeimeng.util.PackageUtil;
import com.dalrarel.launcher.duolaeimeng.util.Util;

import java.io.File;
import java.util.HashMap;

public class DownloadUtil {
	private static DownloadUtil mInstance;
	private Context mContext;
	/**
	 * Keyed by package name and filled or pruned only by DownloadListenerImpl, so a package is
	 * absent before its first callback and after its task ends or its connection ends.
	 */
	private HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	private DownloadListenerImpl mDownloadListener = null;

	private DownloadUtil() {
		mDownloadListener = new DownloadListenerImpl();
		DownloadTaskManager.getInstance().addListener(mDownloadListener);
	}

	public static DownloadUtil getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadUtil();
		}
		return mInstance;
	}

	public void downloadUrlWithPkg(Context context, int type, String url,
			String pkg, String title, boolean isGame) {
		// Delegates with an appid of 0.
		downloadUrlApk(context, type, url, pkg, 0, title, isGame);
	}

	private void downloadUrlApk(Context context, int type, String url,
			String pkg, long appid, String title, boolean isGame) {
		if (!NetworkStatus.getInstance().isConnected()) {
			// With no connection only a toast is shown, and neither mContext nor the map changes.
			Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			mContext = context;
			if (downloadTasks.containsKey(pkg)) {
				DownloadTask currDownloadTask = downloadTasks.get(pkg);

				// Only paused and finished tasks lead to an action; a known task in any other
				// state, such as one still running, makes the request a no-op.
				switch (currDownloadTask.state) {
				case DownloadTask.STATE_PAUSE: {
					DownloadService.downloadUrl(mContext, type, url, appid,
							pkg, title);
					break;
				}

				case DownloadTask.STATE_FINISH: {
					// Install the already downloaded file, or fetch it again if it is missing
					String filePath = Util.getDownloadedFilePath(url);
					File sFile = new File(filePath);
					// A zero-length file counts as missing and is downloaded again.
					if (sFile != null && sFile.exists() && sFile.length() > 0) {
						PackageUtil.installApkNormal(filePath);
					} else {
						DownloadService.downloadUrl(mContext, type, url, appid,
								pkg, title);
					}
					break;
				}
				}
			} else {
				DownloadService.downloadUrl(mContext, type, url, appid, pkg,
						title);
			}
		}
	}

	class DownloadListenerImpl implements DownloadTaskListener {

		@Override
		public void downloadStarted(DownloadTask currTask, int taskNum,
				int allTaskNum, long totalSize) {
			// Start, progress and connecting callbacks all overwrite the entry, so the map holds
			// the newest task object for that package.
			DownloadUtil.this.downloadTasks.put(currTask.pkg, currTask);
		}

		@Override
		public void downloadProgress(DownloadTask currTask, int taskNum,
				int allTaskNum, long progress, long totalSize) {
			DownloadUtil.this.downloadTasks.put(currTask.pkg, currTask);
		}

		@Override
		public void downloadEnded(DownloadTask currTask, int taskNum,
				int allTaskNum) {
			DownloadUtil.this.downloadTasks.remove(currTask.pkg);
		}

		@Override
		public void downloadTaskDone(int taskNum, int allTaskNum,
				boolean hasDownloadingTask) {
		}

		@Override
		public void refreshUI() {
		}

		@Override
		public void startConnecting(DownloadTask currTask, int taskNum,
				int allTaskNum) {
			DownloadUtil.this.downloadTasks.put(currTask.pkg, currTask);
		}

		@Override
		public void endConnecting(DownloadTask currTask, int taskNum,
				int allTaskNum, DownloadException e) {
			DownloadUtil.this.downloadTasks.remove(currTask.pkg);
		}

	}

}
