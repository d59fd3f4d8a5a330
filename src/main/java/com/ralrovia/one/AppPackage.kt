package com.ralrovia.one

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.ralrovia.one.nightmode.NightModeModule
import com.ralrovia.one.s26watch.S26WatchModule

/** The app's native modules, as JavaScript reaches them by name. */
class AppPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(S26WatchModule(reactContext), NightModeModule(reactContext))
}
