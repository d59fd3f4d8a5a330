package com.caltenex.util;

import android.content.Context;

/**
 * The application Context and the connected watch's MAC address, set by the library's entry.
 * Both are null until set.
 */
public class AppContext {
    private static Context context;
    private static String address;

    private AppContext() {
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setAddress(String address) {
        AppContext.address = address;
    }

    public static String getAddress() {
        return address;
    }
}
