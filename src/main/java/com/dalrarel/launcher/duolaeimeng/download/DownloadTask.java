/*
 * Models one download as a Parcelable record that travels in Intents and is stored as a row in the
 * provider table at CONTENT_URI. addDownloadTask, updateState and the task-based delete match rows
 * on the pair of type and package. The static queries sort rows by STATE_* code: below STATE_PAUSE
 * means waiting, retrying or ongoing, STATE_PAUSE means paused, and STATE_FINISH means done.
 * toContentValues and getContent convert to and from rows using CONTENT_PROJECTION's column order,
 * while writeToParcel and the Parcel constructor must keep one shared field sequence. The static
 * queries and updates read CONTENT_URI, which only the public constructor assigns, so a
 * DownloadTask must have been built that way before they run.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.db.LauncherProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class DownloadTask implements Parcelable {
    
    private static String TAG = "DownloadTask";

    public final static int STATE_WAIT = 1;

    public final static int STATE_RETRY = 2;

    public final static int STATE_ONGOING = 3;

    public final static int STATE_PAUSE = 4;

    public final static int STATE_FINISH = 5;
    
    public final static int TYPE_SELF_UPDATE = -1;

    public final static int TYPE_LAUNCHER = 1;
    
    public final static int TYPE_PUSH = 2;

    public final static int TYPE_INFO_FLOW = 3;

    public final static int TYPE_MIAOZHUANG = 4;
    
    /**
     * Has no column, so tasks loaded by getContent report false until a caller sets it. It is
     * carried through Parcels and drives compare's ordering.
     */
    public boolean isInstalled;
    
    public int type;
    
    public int miaozhuang;
    
    public long fromId;

    public String pkg;

    public String downloadUrl;

    public String version;

    public int versionCode;

    /**
     * New tasks start as STATE_WAIT. Tests such as state < STATE_PAUSE depend on the numeric order
     * of the STATE_* codes, so renumbering them changes which rows count as active.
     */
    public int state = STATE_WAIT;

    public long taskSize;

    /**
     * Carried through Parcels but not stored in rows, so a task loaded by getContent starts at 0.
     */
    public long currDownloadSize;
    
    public long downloadTime;
    
    public long sId;
    
    /**
     * Row id read from _id by getContent. It is neither written by toContentValues nor carried
     * through Parcels.
     */
    public long mId;

    public String imageUrl;
    
    /**
     * Stored in rows but not written to Parcels, so a task received through an Intent has crc32
     * null, and toContentValues then writes null.
     */
    public String crc32;
    
    public int mimeType;
    
    public static final int MIME_TYPE_APK = 0;
    
    public static final int MIME_TYPE_APK_URL = 1;

    public String title;

    /**
     * Held only in memory; it is neither parceled nor stored.
     */
    public Drawable iconDrawable;
    
    // Assigned by the public constructor
    public static Uri CONTENT_URI;

    public static final String COLUMN_RECORD_ID = "_id";
    
    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_SERVER_ID = "sId";
    
    public static final String COLUMN_PKG = "pkg";

    public static final String COLUMN_STATE = "state";
    
    public static final String COLUMN_TASK_NAME = "tn";
    
    public static final String COLUMN_TASK_SIZE = "ts";
    
    public static final String COLUMN_TASK_VERSION = "tv";
    
    public static final String COLUMN_TASK_VERSION_CODE = "tvc";
    
    public static final String COLUMN_DOWNLOAD_URL = "du";
    
    public static final String COLUMN_DOWNLOAD_TIME = "dt";
    
    public static final String COLUMN_IMAGE_URL = "iu";
    
    public static final String COLUMN_MIME_TYPE = "mimeType";
    
    public static final String COLUMN_CRC32 = "c32";
    
    public static final String COLUMN_MIAOZHUANG = "mz";
    
    public static final String COLUMN_FROM_ID = "fromId";

    /**
     * getContent reads columns by position in this order, so adding or moving a column means
     * changing both together.
     */
    private static final String[] CONTENT_PROJECTION = new String[] {
            COLUMN_RECORD_ID, // 0
            COLUMN_SERVER_ID, // 1
            COLUMN_TYPE, // 2
            COLUMN_TASK_NAME,// 3 
            COLUMN_TASK_VERSION,// 4 
            COLUMN_TASK_VERSION_CODE,// 5 
            COLUMN_TASK_SIZE,// 6 
            COLUMN_DOWNLOAD_URL, //7
            COLUMN_DOWNLOAD_TIME, //8
            COLUMN_IMAGE_URL, //9
            COLUMN_STATE,// 10 
            COLUMN_PKG,//11 
            COLUMN_CRC32,// 12
            COLUMN_MIME_TYPE,//13
            COLUMN_MIAOZHUANG,//14
            COLUMN_FROM_ID, // 15
    };
    
    /**
     * Groups column-name constants for statistics records; it holds no fields or methods besides
     * them.
     */
    public static final class Statistics {
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_COUNT = "count";
        public static final String COLUMN_RECORD_ID = "_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_NET_STATE = "netState";
        public static final String COLUMN_TYPE = "type";
    }

    public DownloadTask() {
        CONTENT_URI = Uri.parse("content://" + ThemeApplication.getInstance().getPackageName() + "/download");
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them, including the second
     * currDownloadSize and isInstalled slots; any nonzero int reads back as true. mId, crc32 and
     * iconDrawable are not carried and keep their defaults.
     */
    private DownloadTask(Parcel in) {
        sId = in.readLong();
        pkg = in.readString();
        title = in.readString();
        version = in.readString();
        versionCode = in.readInt();
        taskSize = in.readLong();
        downloadUrl = in.readString();
        downloadTime = in.readLong();
        imageUrl = in.readString();
        currDownloadSize = in.readLong();
        state = in.readInt();
        isInstalled = (in.readInt() == 0) ? false : true;
        type = in.readInt();
        mimeType = in.readInt();
        currDownloadSize = in.readLong();
        isInstalled = (in.readInt() == 0) ? false : true;
        miaozhuang = in.readInt();
        fromId = in.readLong();
    }
    
    /**
     * Leaves out _id so the provider assigns it on insert. currDownloadSize and isInstalled have
     * no columns and are also left out.
     */
    public ContentValues toContentValues() {
       ContentValues values = new ContentValues();
       values.put(COLUMN_SERVER_ID, sId);
       values.put(COLUMN_TYPE, type);
       values.put(COLUMN_TASK_NAME, title);
       values.put(COLUMN_TASK_VERSION, version);
       values.put(COLUMN_TASK_VERSION_CODE, versionCode);
       values.put(COLUMN_TASK_SIZE, taskSize);
       values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
       values.put(COLUMN_DOWNLOAD_TIME, downloadTime);
       values.put(COLUMN_IMAGE_URL, imageUrl);
       values.put(COLUMN_STATE, state);
       values.put(COLUMN_PKG, pkg);
       values.put(COLUMN_CRC32, crc32);
       values.put(COLUMN_MIME_TYPE, mimeType);
       values.put(COLUMN_MIAOZHUANG, miaozhuang);
       values.put(COLUMN_FROM_ID, fromId);
       return values;
    }
    
    /**
     * Reads by index, so the cursor must have been queried with CONTENT_PROJECTION. It goes
     * through the public constructor, which reassigns CONTENT_URI.
     */
    public static DownloadTask getContent(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.mId = cursor.getLong(0);
        task.sId = cursor.getLong(1);
        task.type = cursor.getInt(2);
        task.title = cursor.getString(3);
        task.version = cursor.getString(4);
        task.versionCode = cursor.getInt(5);
        task.taskSize = cursor.getLong(6);
        task.downloadUrl = cursor.getString(7);
        task.downloadTime = cursor.getLong(8);
        task.imageUrl = cursor.getString(9);
        task.state = cursor.getInt(10);
        task.pkg = cursor.getString(11);
        task.crc32 = cursor.getString(12);
        task.mimeType = cursor.getInt(13);
        task.miaozhuang = cursor.getInt(14);
        task.fromId = cursor.getLong(15);
        return task;
    }
    
    public String[] getContentProjection() {
        return CONTENT_PROJECTION;
    }
    
    /**
     * Upserts on the pair of type and package. If a matching row exists, the task's state is
     * forced back to STATE_WAIT and the whole row is overwritten; otherwise a new row is inserted.
     * If the lookup or update throws, the catch inserts a new row instead. Like the other
     * synchronized statics, it locks on the class.
     */
    public synchronized static void addDownloadTask(Context context, DownloadTask task) {
        Cursor cursor = null;
        String selection = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(task.type), task.pkg};
        try {
            cursor = LauncherProvider.query(context, CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                task.state = DownloadTask.STATE_WAIT;
                // The cursor is closed before the update runs; the finally block closes it once
                // more.
                LauncherProvider.closeCursor(cursor);
                LauncherProvider.update(context, CONTENT_URI, task.toContentValues(), selection, selectionArgs);
            } else {
                LauncherProvider.closeCursor(cursor);
                context.getContentResolver().insert(CONTENT_URI, task.toContentValues());
            }
        } catch(Exception e) {
            e.printStackTrace();
            LauncherProvider.closeCursor(cursor);
            context.getContentResolver().insert(CONTENT_URI, task.toContentValues());
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        
    }
    
    /**
     * Does nothing when pkg is empty. Otherwise it sets the in-memory state first, then writes
     * state, server id, title, size, version, version code and image URL to the row for this type
     * and package. The row's URL, time, mime type and crc32 stay as they were.
     */
    public synchronized void updateState(Context context, int state) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        this.state = state;
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, state);
        values.put(COLUMN_SERVER_ID, sId);
        values.put(COLUMN_TASK_NAME, title);
        values.put(COLUMN_TASK_SIZE, taskSize);
        values.put(COLUMN_TASK_VERSION, version);
        values.put(COLUMN_TASK_VERSION_CODE, versionCode);
        values.put(COLUMN_IMAGE_URL, imageUrl);
        String selection = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(type), pkg};
        LauncherProvider.update(context, CONTENT_URI, values, selection, selectionArgs);
    }
    
    /**
     * Removes only finished rows for the package, across every type; rows still waiting, running
     * or paused remain.
     */
    public synchronized static void deleteDownloadTask(Context context, String pkg) {
        String selection = COLUMN_PKG + " = ? and " + COLUMN_STATE + " = ? ";
        String[] selectionArgs = new String[] {pkg, String.valueOf(STATE_FINISH)};
        LauncherProvider.delete(context, CONTENT_URI, selection, selectionArgs);
    }
    
    /**
     * Removes the row for the task's type and package, whatever its state.
     */
    public synchronized static void deleteDownloadTask(Context context, DownloadTask task) {
        String selection = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(task.type), task.pkg};
        LauncherProvider.delete(context, CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Counts rows with state below STATE_PAUSE, meaning codes 1 to 3 (wait, retry, ongoing). Any
     * exception yields 0.
     */
    public synchronized static int getDownloadingCount() {
        int result  = 0;
        try {
            Context context = ThemeApplication.getInstance().getApplicationContext();
            String selection = COLUMN_STATE + " < ? ";
            String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
            result =  LauncherProvider.count(context, CONTENT_URI, selection, selectionArgs);
        } catch (Exception e) {
            return 0;
        }
        return result;
    }
    
    /**
     * Returns the active row at zero-based position pos, ordered by state ascending, so waiting
     * rows come before retrying and then ongoing ones. A fresh cursor sits before the first row,
     * so move(pos + 1) lands on row pos; pos 0 moves by 1 to the first row. A pos past the end, or
     * an error, gives null.
     */
    public synchronized static DownloadTask loadOneDownloadingTask(Context context, int pos) {
        String sortOrder = "state asc ";
        String selection = COLUMN_STATE + " < ?";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, sortOrder);
            if (cursor.move(pos + 1)) {
                return getContent(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Returns null for an empty pkg. Otherwise it returns a list, possibly empty, of every row for
     * the package across all types; if reading fails partway, the rows read so far are still
     * returned.
     */
    public synchronized static ArrayList<DownloadTask> getDownloadTask(Context ctx, String pkg) {
        ArrayList<DownloadTask> list = null;
        if (TextUtils.isEmpty(pkg)) {
            return list;
        }
        String selection = COLUMN_PKG + " = ? ";
        String[] selectionArgs = new String[] {pkg};
        list = new ArrayList<DownloadTask>();
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            while(cursor.moveToNext()) {
                DownloadTask item = getContent(cursor);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return list;
    }
    
    /**
     * Looks up by type and download URL rather than package. It returns the first matching row, or
     * null when the URL is empty, nothing matches, or the query fails.
     */
    public synchronized static DownloadTask getDownloadTaskWithUrl(Context ctx, int type, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        String selection = COLUMN_TYPE + " = ? and " + COLUMN_DOWNLOAD_URL + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(type), downloadUrl};
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor.moveToNext()) {
                return getContent(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Returns the first row for this package and type, or null for an empty pkg. The private
     * helper it calls is not synchronized itself; within this class it is reached only from here,
     * under the class lock.
     */
    public synchronized static DownloadTask getDownloadTask(Context ctx, int type, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        String selection = COLUMN_PKG + " = ? and " + COLUMN_TYPE + " = ? ";
        String[] selectionArgs = new String[] {pkg, String.valueOf(type)};
        return getDownloadTask(ctx, selection, selectionArgs);
    }
    
    private static DownloadTask getDownloadTask(Context ctx, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                return getContent(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return null;
    }
    
    public synchronized static ArrayList<DownloadTask> getAllDownloadTasks() {
        return getDownloadTasks(null, null);
    }
    
    /**
     * Every unfinished row: state below STATE_FINISH covers wait, retry, ongoing and paused.
     */
    public synchronized static ArrayList<DownloadTask> getAllAutoUpdateTasks() {
        String selection =  COLUMN_STATE + " < ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_FINISH)};
        return getDownloadTasks(selection, selectionArgs);
    }
    
    /**
     * Only rows whose state is exactly STATE_PAUSE.
     */
    public synchronized static ArrayList<DownloadTask> getAllPausedTasks() {
        String selection =  COLUMN_STATE + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        return getDownloadTasks(selection, selectionArgs);
    }
    
    /**
     * Active rows only, states 1 to 3; paused and finished rows are excluded.
     */
    public synchronized static ArrayList<DownloadTask> getAllDownloadingTasks() {
        String selection =  COLUMN_STATE + " < ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        return getDownloadTasks(selection, selectionArgs);
    }
    
    /**
     * A null selection and null args, as passed by getAllDownloadTasks, return every row. A
     * failure mid-read returns the rows read so far, never null.
     */
    private static ArrayList<DownloadTask> getDownloadTasks (String selection, String[] selectionArgs) {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = getContent(cursor);
                tasks.add(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return tasks;
    }
    
    /**
     * Keys rows of the given type by package. If several rows share a package, the one read last
     * replaces the earlier ones, and a null package becomes the null key.
     */
    public synchronized static HashMap<String, DownloadTask> getDownloadTasks (int type) {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        String selection = COLUMN_TYPE + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(type)};
        HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = getContent(cursor);
                tasks.put(downloadTask.pkg, downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return tasks;
    }
    
    
    /**
     * Moves every paused row back to STATE_WAIT in the database only; DownloadTask objects already
     * in memory keep their old state.
     */
    public synchronized static void goonAllAutoDownloadingTasks() {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_STATE, DownloadTask.STATE_WAIT );
        String selection =  COLUMN_STATE + " = ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        context.getContentResolver().update(DownloadTask.CONTENT_URI, values, selection, selectionArgs);
    }
    
    /**
     * Sets every row in states 1 to 3 to STATE_PAUSE in the database; finished and already-paused
     * rows are untouched, as are in-memory tasks.
     */
    public synchronized static void pauseAllAutoDownloadingTasks() {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_STATE, DownloadTask.STATE_PAUSE );
        String selection =  COLUMN_STATE + " < ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        context.getContentResolver().update(DownloadTask.CONTENT_URI, values, selection, selectionArgs);
    }
    
    /**
     * Runs the same update as pauseAllAutoDownloadingTasks: every wait, retry and ongoing row
     * becomes paused.
     */
    public synchronized static void pauseAllDownloadingTasks() {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_STATE, DownloadTask.STATE_PAUSE );
        String selection =  COLUMN_STATE + " < ? ";
        String[] selectionArgs = new String[] {String.valueOf(STATE_PAUSE)};
        context.getContentResolver().update(DownloadTask.CONTENT_URI, values, selection, selectionArgs);
    }
    
    
    /**
     * Installed tasks sort after the others; tasks that are both installed or both not compare
     * as equal.
     */
    public int compare(DownloadTask another) {
        if (isInstalled != another.isInstalled) {
            return isInstalled ? 1 : -1;
        }
        return 0;
    }
    
    
    /**
     * Orders arbitrary objects through DownloadTask.compare, so sorting [installed, not installed]
     * gives [not installed, installed]. Any pair where either side is not a DownloadTask compares
     * as 0.
     */
    public static class ComparatorImpl implements Comparator<Object> {
        @Override
        public int compare(Object src, Object target) {
            int result = 0;
            if (src instanceof DownloadTask && target instanceof DownloadTask) {
                DownloadTask src1 = (DownloadTask)src;
                DownloadTask target1 = (DownloadTask)target;
                result = src1.compare(target1);
            }
            return result;
        }
    }
    
    /**
     * Combines type and package as 31 * (31 * 17 + type) + pkg.hashCode(), so pkg must be non-null
     * or the call throws.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + type;
        result = prime * result + pkg.hashCode();
        return result;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is a contract with the Parcel constructor: any write that is added, removed
        // or moved needs the matching read at the same position.
        dest.writeLong(sId);
        dest.writeString(pkg);
        dest.writeString(title);
        dest.writeString(version);
        dest.writeInt(versionCode);
        dest.writeLong(taskSize);
        dest.writeString(downloadUrl);
        dest.writeLong(downloadTime);
        dest.writeString(imageUrl);
        dest.writeLong(currDownloadSize);
        dest.writeInt(state);
        // Booleans travel as ints, 1 for true and 0 for false.
        dest.writeInt(isInstalled ? 1 : 0);
        dest.writeInt(type);
        dest.writeInt(mimeType);
        dest.writeLong(currDownloadSize);
        dest.writeInt(isInstalled ? 1 : 0);
        dest.writeInt(miaozhuang);
        dest.writeLong(fromId);
    }

    /**
     * Factory the platform uses to rebuild tasks from Intent extras, as DownloadService does
     * through getParcelable and getParcelableArrayList.
     */
    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
