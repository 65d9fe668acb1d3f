/*
 * Checks the download task store and the task ordering under Robolectric. The first test shows one
 * row per type and package, re-adding resetting a row to WAIT, and unfinished counts and offsets.
 * It also shows that deleting by package removes the finished row and keeps the waiting one. The
 * second test shows that sorting puts installed tasks after the others.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void store_keepsOneRowPerTypeAndPackage_countsUnfinished_andCleansFinishedRows() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadTask launcher = task(DownloadTask.TYPE_LAUNCHER, "com.a", "http://h/a.apk");
        DownloadTask.addDownloadTask(context, launcher);
        // A paused task is no longer counted as downloading.
        launcher.updateState(context, DownloadTask.STATE_PAUSE);
        assertEquals(0, DownloadTask.getDownloadingCount());
        launcher.title = "again";
        // Adding the same type and package again updates the existing row, with the new title and
        // state WAIT, instead of adding a second row.
        DownloadTask.addDownloadTask(context, launcher);
        assertEquals(1, DownloadTask.getDownloadTask(context, "com.a").size());
        DownloadTask stored = DownloadTask.getDownloadTask(context, DownloadTask.TYPE_LAUNCHER, "com.a");
        assertEquals(DownloadTask.STATE_WAIT, stored.state);
        assertEquals("again", stored.title);
        assertEquals("http://h/a.apk", stored.downloadUrl);

        // Same package but another type, so it is a separate row.
        DownloadTask push = task(DownloadTask.TYPE_PUSH, "com.a", "http://h/b.apk");
        DownloadTask.addDownloadTask(context, push);
        DownloadTask.addDownloadTask(context, task(DownloadTask.TYPE_LAUNCHER, "com.b", "http://h/c.apk"));
        // Three unfinished rows: the re-added launcher task, the push task and com.b.
        assertEquals(3, DownloadTask.getDownloadingCount());
        assertEquals("com.a", DownloadTask.loadOneDownloadingTask(context, 0).pkg);
        // The argument is an offset into the unfinished tasks: 0 gives the first and 3 is past the
        // end, giving null.
        assertNull(DownloadTask.loadOneDownloadingTask(context, 3));

        push.updateState(context, DownloadTask.STATE_FINISH);
        assertEquals(2, DownloadTask.getDownloadingCount());
        // Deleting by package removes only the finished push row; the waiting launcher row for
        // com.a remains.
        DownloadTask.deleteDownloadTask(context, "com.a");
        assertNull(DownloadTask.getDownloadTask(context, DownloadTask.TYPE_PUSH, "com.a"));
        assertEquals(DownloadTask.STATE_WAIT, DownloadTask.getDownloadTask(context, DownloadTask.TYPE_LAUNCHER, "com.a").state);
    }

    @Test
    public void comparator_sortsInstalledTasksLast() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (int i = 0; i < 32; i++) {
            DownloadTask task = task(DownloadTask.TYPE_LAUNCHER, "com.p" + i, null);
            // Even indexes are installed, so 16 of the 32 tasks are installed and 16 are not.
            task.isInstalled = i % 2 == 0;
            tasks.add(task);
        }
        Collections.sort(tasks, new DownloadTask.ComparatorImpl());
        for (int i = 0; i < 32; i++) {
            // After sorting, positions 0 to 15 hold the uninstalled tasks and 16 to 31 the
            // installed ones.
            assertEquals(i >= 16, tasks.get(i).isInstalled);
        }
    }

    private static DownloadTask task(int type, String pkg, String url) {
        DownloadTask task = new DownloadTask();
        task.type = type;
        task.pkg = pkg;
        task.downloadUrl = url;
        return task;
    }
}
