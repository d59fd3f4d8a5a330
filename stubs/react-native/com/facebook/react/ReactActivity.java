/* Stand-in for React Native's bridge (com.facebook.react), whose native libraries cannot run here: only the members
   this app calls. */
package com.facebook.react;

import android.app.Activity;
import com.facebook.react.bridge.ReactApplicationContext;

/** The activity that hosts the React screen; it tells the modules while it is in the foreground. */
public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    private ReactApplicationContext reactContext() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        reactContext().setCurrentActivity(null);
        super.onPause();
    }
}
