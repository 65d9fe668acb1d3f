/*
 * Builds the market details intent for a package and tells callers whether any installed activity
 * can handle a given intent, so they can choose another route when none can.
 */
package com.dalrarel.launcher.duolaeimeng.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MarketUtil {

    public static Intent getIntent(String pkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
    }

    /* True when no installed app can take the intent */
    public static boolean judge(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that can take an implicit startActivity call.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
