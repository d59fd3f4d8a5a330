package com.ralrovia.one.nightmode

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** Native-Module zum umschalten von AppCompatDelegate.setDefaultNightMode. */
class NightModeModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "NightMode"

  /**
   * Any string other than "light" or "dark", including an empty one, falls back to following the
   * system.
   */
  @ReactMethod
  fun setMode(mode: String) {
    val target = when (mode) {
      "light" -> AppCompatDelegate.MODE_NIGHT_NO
      "dark" -> AppCompatDelegate.MODE_NIGHT_YES
      else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
    // Persist the choice so it can be re-applied later (see applyPersistedMode).
    reactApplicationContext
      .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .putInt(KEY_MODE, target)
      .apply()
    val context: ContextWrapper = currentActivity ?: reactApplicationContext
    // Always posted to the main looper, with or without an Activity.
    context.runOnUiThread { AppCompatDelegate.setDefaultNightMode(target) }
  }

  companion object {
    const val PREFS = "haio.night_mode"
    const val KEY_MODE = "mode"
    /**
     * 0xFFFFFFFF is a Long literal, and toInt() wraps it to -1, which is the ARGB int for opaque
     * white.
     */
    private const val LIGHT_BAR = 0xFFFFFFFF.toInt()

    /** Re-apply the last persisted night mode. */
    @JvmStatic
    fun applyPersistedMode(context: Context) {
      // With nothing stored yet, the mode defaults to following the system.
      val mode = context
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getInt(KEY_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
      AppCompatDelegate.setDefaultNightMode(mode)
    }

    /** Force the app's palette (white surfaces, dark icons) regardless of the system UI mode. */
    @JvmStatic
    fun applySystemBars(activity: Activity) {
      val window = activity.window
      window.statusBarColor = LIGHT_BAR
      window.navigationBarColor = LIGHT_BAR
      val controller = WindowCompat.getInsetsController(window, window.decorView)
      // Light appearance gives dark icons, which stay readable on the white bars set above.
      controller.isAppearanceLightStatusBars = true
      controller.isAppearanceLightNavigationBars = true
    }
  }
}

/**
 * Posts even when already on the main thread, so the block runs only after the current call
 * returns.
 */
private fun Context.runOnUiThread(block: () -> Unit) {
  Handler(Looper.getMainLooper()).post(block)
}
