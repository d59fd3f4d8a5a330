/* Stand-in for androidx.core's NotificationManagerCompat (not served here): reads the platform's enabled listeners
   setting. */
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import java.util.HashSet;
import java.util.Set;

public final class NotificationManagerCompat {
    private NotificationManagerCompat() {
    }

    /** The packages whose notification listeners the user has enabled in the system settings. */
    public static Set<String> getEnabledListenerPackages(Context context) {
        Set<String> packages = new HashSet<>();
        String setting = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (setting == null) {
            return packages;
        }
        for (String flat : setting.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(flat);
            if (component != null) {
                packages.add(component.getPackageName());
            }
        }
        return packages;
    }
}
