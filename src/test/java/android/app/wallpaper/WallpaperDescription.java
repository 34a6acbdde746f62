package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this class of Android
 * 16, which the SDK 35 jar the tests run on lacks, so WallpaperManager could not load at all. No
 * code uses it; the shadow only keeps null in fields of this type on SDK 35.
 */
public final class WallpaperDescription {
}
