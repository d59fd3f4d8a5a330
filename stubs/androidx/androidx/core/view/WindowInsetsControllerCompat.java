/* Stand-in for androidx.core's WindowInsetsControllerCompat (not served here): the light-bars flags, on the platform
   controller. */
package androidx.core.view;

import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    private final WindowInsetsController controller;

    /**
     * Unlike androidx.core, whose compat class also works before Android 11 by setting the decor
     * view's system UI flags, this stub uses only Window.getInsetsController, which the platform
     * provides from Android 11 on.
     */
    WindowInsetsControllerCompat(Window window) {
        controller = window.getInsetsController();
    }

    public boolean isAppearanceLightStatusBars() {
        return (controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    public void setAppearanceLightStatusBars(boolean light) {
        set(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    public boolean isAppearanceLightNavigationBars() {
        return (controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0;
    }

    public void setAppearanceLightNavigationBars(boolean light) {
        set(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void set(int flag, boolean on) {
        controller.setSystemBarsAppearance(on ? flag : 0, flag);
    }
}
