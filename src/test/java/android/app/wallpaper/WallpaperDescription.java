package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that SDK 35 lacks: Robolectric 4.18.1's wallpaper shadow names it,
 * so WallpaperManager.getInstance throws NoClassDefFoundError on SDK 35 until it is on the
 * classpath. Empty: nothing here uses it.
 */
public class WallpaperDescription {
}
