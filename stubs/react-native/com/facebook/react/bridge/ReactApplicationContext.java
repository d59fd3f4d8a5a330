/* Stand-in for React Native's bridge (com.facebook.react), whose native libraries cannot run here: only the members
   this app calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.function.BiConsumer;

/** The app's context as the modules see it: the foreground activity and the way to JavaScript. */
public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;
    private BiConsumer<String, Object> eventListener = (name, params) -> { };
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (name, params) -> eventListener.accept(name, params);

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Set by the host's activity as it comes to the foreground and leaves it. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Whoever plays the JavaScript side listens here for the modules' events. */
    public void setEventListener(BiConsumer<String, Object> listener) {
        eventListener = listener;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> type) {
        if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + type.getName());
        }
        return (T) emitter;
    }
}
