/*
 * Hosts the React Native component registered as "main" and applies NightModeModule's system bar
 * settings once the activity is created.
 */
package com.ralrovia.one

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.ralrovia.one.nightmode.NightModeModule

class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "main"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    NightModeModule.applySystemBars(this)
  }
}
