/*
 * Shows one status-bar notification per download task and turns taps on it into download commands.
 * A lazily created singleton registers itself as a DownloadTaskManager listener. Its callbacks
 * turn task events into a state code or a percentage. The refresh methods then rebuild a custom
 * RemoteViews layout and post it through the Handler, keyed by the task's mId. Each tap sends a
 * broadcast PendingIntent carrying the task as a parcelable extra, and the receiver registered in
 * the constructor reads it back to resume, pause, open or install.
 */
package com.dalrarel.launcher.duolaeimeng.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrarel.launcher.duolaeimeng.R;
import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.download.DownloadException;
import com.dalrarel.launcher.duolaeimeng.download.DownloadTask;
import com.dalrarel.launcher.duolaeimeng.download.DownloadTaskListener;
import com.dalrarel.launcher.duolaeimeng.download.DownloadTaskManager;

import java.lang.reflect.Method;

public class WidgetNotificationManager implements DownloadTaskListener {
    
	/**
	 * Holds the single instance, created by the first getInstance call and returned by every later
	 * one.
	 */
	private static WidgetNotificationManager mInstance;
    /**
     * Made with the no-argument Handler constructor, so every posted update runs on the Looper of
     * the thread that first called getInstance, and that thread must have a Looper.
     */
    private Handler mHandler;
    private Context mContext;
    private NotificationManager mNotificationManager;
    private static String TAG = "WidgetNotificationManager";
    /**
     * These action strings must match the IntentFilter built in the constructor, the Intents built
     * in the refresh methods and the equals checks in onClickReceiver. Changing one in only one
     * place stops that tap from being handled.
     */
    private String REDOWNLOAD_ACTION = "reDownloadApp";
    private String PAUSE_ACTION = "pauseDownload";
    private String OPEN_ACTION = "openAPP";
    private String INSTALL_ACTION = "istallApp";
    /**
     * Shared by both refresh methods. Each call resets the ticker, title, text, content view and
     * auto-cancel before building.
     */
    private Notification.Builder builder; 
    
    private WidgetNotificationManager() {

        // The application context is kept because this object lives as long as the process and
        // holds the registered receiver.
        mContext = ThemeApplication.getInstance().getApplicationContext();
        mHandler = new Handler();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(mContext);
    	// Runs only inside the constructor, so the listener is added once, on the first
    	// getInstance call.
    	DownloadTaskManager.getInstance().addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(REDOWNLOAD_ACTION);
        filter.addAction(PAUSE_ACTION);
        filter.addAction(OPEN_ACTION);
        filter.addAction(INSTALL_ACTION);
        // Because a permission is passed, broadcasts for these actions reach onClickReceiver only
        // from senders holding the package's NOTIFICATION permission.
        mContext.registerReceiver(onClickReceiver, filter, mContext.getPackageName() + ".permission.NOTIFICATION", null);
    }

    public static WidgetNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetNotificationManager();
        }
        return mInstance;
    }
    
   
    /**
     * Notifications are posted with task.mId as their id, so passing a task's mId removes that
     * task's notification.
     */
    public void cancelAppUpdateNotification(int id) {
        mNotificationManager.cancel(id);
    }


	@Override
	public void startConnecting(DownloadTask task, int taskNum, int allTaskNum) {
		 Log.i(TAG, "Widget........startConnecting"+task.mId);
	}


	@Override
	public void downloadStarted(DownloadTask task, int taskNum, int allTaskNum, long fileLength) {
		 Log.i(TAG, "Widget........downloadStarted");
		// Starting a download shows state 1, whose pause button sends PAUSE_ACTION.
		refreshDownloadState(1, task);
	}


	@Override
	public void downloadProgress(DownloadTask task, int taskNum, int allTaskNum,
			long progressSize, long totalSize) {
		 Log.i(TAG, "widget ....downloadProgress"+totalSize+".....progressSize"+progressSize);
		 // Converts bytes to a percentage. For example, 512 of 2048 bytes gives 51200 / 2048f =
		 // 25.0, which is cast to 25. The value is stored on the task so a later state-2 refresh
		 // can show it.
		 task.currDownloadSize = (int)(progressSize*100/(float)totalSize);
		 refreshDownloadProgress((int) task.currDownloadSize, task);
		
	}


	@Override
	public void downloadEnded(DownloadTask task, int taskNum, int allTaskNum) {
		 Log.i(TAG, "widget ....downloadEnded");
		 // A normal end and a successful endConnecting both lead to state 3.
		 refreshDownloadState(3, task);
		
	}


	@Override
	public void endConnecting(DownloadTask task, int taskNum, int allTaskNum, DownloadException result) {
		Log.i(TAG, "widget ....endConnecting"+result);
		// A null result counts as completion. Any DownloadException shows the stopped state with a
		// resume action.
		if(result == null) {
			refreshDownloadState(3, task);

		} else {
			refreshDownloadState(2, task);
		}
		
	}


	@Override
	public void refreshUI() {
	}


	@Override
	public void downloadTaskDone(int taskNum, int allTaskNum, boolean hasDownloadingTask) {
	}

     // downloadState: 1 = downloading, 2 = stopped with error, 3 = finished
     private void refreshDownloadState(final int downloadState,
      final DownloadTask task) {
           // A new RemoteViews is made on each call, so click targets and visibility changes from
           // an earlier state do not carry over.
           final RemoteViews remoteViews = new RemoteViews(ThemeApplication.getInstance().getPackageName(), R.layout.x_lay_notification);
      remoteViews.setTextViewText(R.id.lay_notification_tv_content, task.title);
           builder.setTicker(mContext.getString(R.string.download_new));
           builder.setContentTitle("");
           builder.setContentText("");
           builder.setContent(remoteViews);
           builder.setAutoCancel(true);
           // The notification is built on the calling thread, while the view changes for each
           // state and the notify call happen later inside the posted Runnable.
           final Notification  sNotification = builder.build();
           sNotification.icon=R.drawable.ic_launcher_small;
           // Plain assignment replaces whatever flags build() set, leaving only auto-cancel.
           sNotification.flags = Notification.FLAG_AUTO_CANCEL;
           mHandler.post(new Runnable() {
                   public void run() {
                           switch (downloadState) {
                           case 3:
                                   remoteViews.setTextViewText(R.id.lay_notification_progress_text,
        "100%");
                                remoteViews.setProgressBar(R.id.lay_notification_progress,
             100, 100, false);
                                sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                                   // If the finished package is not installed yet, the
                                   // notification becomes an install prompt. If it is already
                                   // installed, the notification is removed instead.
                                   if (!PackageUtil.isInstalledApk(mContext, task.pkg)) {
                                           Intent openIntent = new Intent(INSTALL_ACTION);
                                           remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext
        .getString(R.string.download_finish));
                                           String contentText =mContext.getString(R.string.download_finish);
                                           openIntent.putExtra("task", task);
                                        // The task id is used as the request code, and the action
                                        // differs from the pause and redownload intents, so each
                                        // task and state gets its own broadcast PendingIntent.
                                        PendingIntent openPendIntent = PendingIntent.getBroadcast(mContext,
             Integer.parseInt(String.valueOf(task.mId)), openIntent, 0);
                                           // setLatestEventInfo sets the tap intent to the install
                                           // broadcast but also puts in the platform's standard
                                           // content view. The next line restores the custom
                                           // layout while keeping that tap intent.
                                           sNotification.setLatestEventInfo(mContext, task.title,
        contentText, openPendIntent);
                                           sNotification.contentView = remoteViews;
                                        // The progress bar and action button are hidden because a
                                        // tap on the whole notification now starts the install.
                                        remoteViews.setViewVisibility(R.id.lay_notification_progress, View.GONE);
                                        remoteViews.setViewVisibility(R.id.lay_notification_download, View.GONE);
                                           // Uses the same id as the progress updates, so this
                                           // replaces the task's running notification instead of
                                           // adding a second one.
                                           mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)), 
        sNotification);
                                   } else {
                                           remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext
        .getString(R.string.install_finish));
                                           
                                           mNotificationManager.cancel(Integer.parseInt(String.valueOf(task.mId)));
                                   }
                                   break;
                           case 1:
                                   remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext
        .getString(R.string.notification_pause));
                                remoteViews.setImageViewResource(R.id.lay_notification_download,R.drawable.notification_pause);
                                Intent pauseIntent = new Intent(PAUSE_ACTION);
                                  pauseIntent.putExtra("task", task);
                                PendingIntent pausePendIntent = PendingIntent.getBroadcast(mContext,
             Integer.parseInt(String.valueOf(task.mId)), pauseIntent, 0);
                                  // The click is attached to the root view R.id.main, so a tap
                                  // anywhere on the layout pauses the task.
                                  remoteViews.setOnClickPendingIntent(R.id.main, pausePendIntent);
                                  mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)),
        sNotification);
                                     break;
                           case 2:
                                remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext
        .getString(R.string.notification_start));
                                remoteViews.setImageViewResource(R.id.lay_notification_download,R.drawable.notification_down);
                                // Shows the last percentage stored by downloadProgress. For
                                // example, a download stopped at 25 shows "25%" with the bar at 25
                                // of 100.
                                int progress = Integer.parseInt(String.valueOf(task.currDownloadSize));
                                  remoteViews.setTextViewText(R.id.lay_notification_progress_text,
        progress + "%");
                                remoteViews.setProgressBar(R.id.lay_notification_progress,
             100, progress, false);
                                Intent redownloadIntent = new Intent(REDOWNLOAD_ACTION);
                                  redownloadIntent.putExtra("task", task);
                                PendingIntent redownloadPendIntent = PendingIntent.getBroadcast(mContext,
             Integer.parseInt(String.valueOf(task.mId)), redownloadIntent, 0);
                                  // A tap broadcasts REDOWNLOAD_ACTION, which onClickReceiver
                                  // turns into goOnDownloadTask for the same task.
                                  remoteViews.setOnClickPendingIntent(R.id.main, redownloadPendIntent);
                                  mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)),
        sNotification);
                                     break;
                           }
                   }
           });
           
   }
   
    /**
     * Collapses the notification shade by reflection on the "statusbar" system service. The method
     * is "collapse" up to API 16 (JELLY_BEAN) and "collapsePanels" after it. Any exception, such
     * as a missing method or a refused call, is caught and only printed, so callers carry on.
     */
    public static void collapseStatusBar(Context context) {  
        try {  
              
            Object statusBarManager = context.getSystemService("statusbar");  
            Method collapse;  
              
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {  
                collapse = statusBarManager.getClass().getMethod("collapse");  
            } else {  
                collapse = statusBarManager.getClass().getMethod("collapsePanels");  
            }  
            collapse.invoke(statusBarManager);  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
    }  
  
    /**
     * Unlike refreshDownloadState, everything here happens inside the posted Runnable. The layout
     * always shows the pause label and icon, because progress arrives only while the download is
     * running.
     */
    private void refreshDownloadProgress(final int progress, final DownloadTask task) {
      	
          mHandler.post(new Runnable() {
              public void run() {
                final RemoteViews remoteViews = new RemoteViews(ThemeApplication.getInstance().getPackageName(), R.layout.x_lay_notification);
                      builder.setTicker(mContext.getString(R.string.download_new));
                      builder.setContentTitle("");
                      builder.setContentText("");
                      builder.setContent(remoteViews);
                      builder.setAutoCancel(true);
                      Notification sNotification = builder.build();
                      sNotification.icon=R.drawable.ic_launcher_small;
                      remoteViews.setProgressBar(R.id.lay_notification_progress,
      100, progress, false);
                      remoteViews.setTextViewText(R.id.lay_notification_progress_text,
      progress + "%");
                      remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext
      .getString(R.string.notification_pause));
                      remoteViews.setTextViewText(R.id.lay_notification_tv_content, task.title);
                      remoteViews.setImageViewResource(R.id.lay_notification_download,R.drawable.notification_pause);
                      Intent pauseIntent = new Intent(PAUSE_ACTION);
                      pauseIntent.putExtra("task", task);
                      PendingIntent pausePendIntent = PendingIntent.getBroadcast(mContext,
      Integer.parseInt(String.valueOf(task.mId)), pauseIntent, 0);
                      remoteViews.setOnClickPendingIntent(R.id.main, pausePendIntent);
                      // Runs on every progress callback. The id stays the same, so each update
                      // replaces the previous one.
                      mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)),
      sNotification);
                  
              }
          });
          
      }
  
    
    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor passes it to registerReceiver.
     */
    BroadcastReceiver onClickReceiver = new BroadcastReceiver(){
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Each branch reads the task back from the "task" extra that the refresh methods put
            // into their intents.
            if(intent.getAction().equals(REDOWNLOAD_ACTION)){
                DownloadTask task = intent.getParcelableExtra("task");
                DownloadTaskManager.getInstance().goOnDownloadTask(task);
                
            } else if (intent.getAction().equals(PAUSE_ACTION)) {
                DownloadTask task = intent.getParcelableExtra("task");
                DownloadTaskManager.getInstance().pauseDownloadTask(task);
            } else if(intent.getAction().equals(OPEN_ACTION)) {
                DownloadTask task = intent.getParcelableExtra("task");
                NotificationManager dnmanager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification is cancelled and the shade collapsed before the app starts, so
                // the launched app is not covered by the open shade.
                dnmanager.cancel(Integer.parseInt(String.valueOf(task.mId)));
                collapseStatusBar(context);
                PackageUtil.startApp(task.pkg);
            } else if(intent.getAction().equals(INSTALL_ACTION)) {
                DownloadTask task = intent.getParcelableExtra("task");
                NotificationManager dnmanager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                dnmanager.cancel(Integer.parseInt(String.valueOf(task.mId)));
                collapseStatusBar(context);
                // The APK path comes from the task's download URL through
                // Util.getDownloadedFilePath and must name the file the download wrote.
                String urlPath = Util.getDownloadedFilePath(task.downloadUrl);
                 PackageUtil.installApkNormal(urlPath);
            }
        }  
    }; 
   
}
