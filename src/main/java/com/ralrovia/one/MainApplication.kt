/*
 * Gives React Native a host whose only package is AppPackage, and applies the saved night mode
 * when the process starts, before any activity is created.
 */
package com.ralrovia.one

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.ralrovia.one.nightmode.NightModeModule

class MainApplication : Application(), ReactApplication {

  private val reactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(AppPackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

  override fun onCreate() {
    super.onCreate()
    NightModeModule.applyPersistedMode(this)
  }
}
