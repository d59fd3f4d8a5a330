/* Stand-in for React Native's bridge (com.facebook.react), whose native libraries cannot run here: only the members
   this app calls. */
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the React context and the modules of the app's packages. No JavaScript engine runs behind
 * it, so it shows no screen of its own.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;
    private List<NativeModule> modules;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
        }
        return reactContext;
    }

    /** The modules of every package, created once. */
    public synchronized List<NativeModule> getNativeModules() {
        if (modules == null) {
            modules = new ArrayList<>();
            for (ReactPackage reactPackage : getPackages()) {
                modules.addAll(reactPackage.createNativeModules(getReactApplicationContext()));
            }
        }
        return modules;
    }
}
