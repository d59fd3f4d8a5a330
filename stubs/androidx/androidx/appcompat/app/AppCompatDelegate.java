/* Stand-in for androidx.appcompat's AppCompatDelegate (not served here): the night-mode members this app calls. */
package androidx.appcompat.app;

/**
 * The app-wide default night mode. Like AppCompat, it keeps the mode for the process; the
 * activities' configuration is not recreated here.
 */
public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    private AppCompatDelegate() {
    }

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }
}
