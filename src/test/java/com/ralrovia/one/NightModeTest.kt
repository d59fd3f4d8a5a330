/*
 * Checks the app's night-mode handling under Robolectric. The NightMode native module stores a
 * mode and applies it to AppCompatDelegate. The Application reapplies the stored mode on start.
 * MainActivity has light system bars, and the sample console script sets a mode.
 */
package com.ralrovia.one

import android.content.Context
import android.graphics.Color
import android.view.WindowInsetsController
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.ReactApplication
import com.ralrovia.one.nightmode.NightModeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NightModeTest {
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication

  private fun nightMode() =
    (app as ReactApplication).reactNativeHost.nativeModules.first { it.name == "NightMode" } as NightModeModule

  @Test
  fun setModeStoresAndAppliesOnTheMainLooper() {
    val prefs = app.getSharedPreferences("haio.night_mode", Context.MODE_PRIVATE)
    // A name the module does not know, such as "sepia", maps to following the system.
    for ((mode, expected) in listOf(
      "dark" to AppCompatDelegate.MODE_NIGHT_YES,
      "light" to AppCompatDelegate.MODE_NIGHT_NO,
      "sepia" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
    )) {
      // 0 matches none of the three expected modes, so the check before idle() proves the change
      // is deferred.
      AppCompatDelegate.setDefaultNightMode(0)
      nightMode().setMode(mode)
      // 99 comes back only when nothing was stored under "mode".
      assertEquals(expected, prefs.getInt("mode", 99))
      assertEquals("applied only once the main looper runs", 0, AppCompatDelegate.getDefaultNightMode())
      shadowOf(Looper.getMainLooper()).idle()
      assertEquals(expected, AppCompatDelegate.getDefaultNightMode())
    }
  }

  @Test
  fun startAppliesTheStoredModeOrFollowsTheSystem() {
    // The Application has started once already, with nothing stored.
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    app.getSharedPreferences("haio.night_mode", Context.MODE_PRIVATE).edit()
      .putInt("mode", AppCompatDelegate.MODE_NIGHT_YES).commit()
    // Running onCreate again picks up the stored YES.
    app.onCreate()
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
  }

  @Test
  fun mainActivitySetsWhiteBarsWithDarkIcons() {
    val window = Robolectric.buildActivity(MainActivity::class.java).setup().get().window
    assertEquals(Color.WHITE, window.statusBarColor)
    assertEquals(Color.WHITE, window.navigationBarColor)
    val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
      WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
    // Both light-appearance bits must be set; other bits may be set too.
    assertTrue(window.insetsController!!.systemBarsAppearance and light == light)
  }

  @Test
  fun consolePlaysTheSampleScript() {
    val lines = mutableListOf<String>()
    // The script path is resolved against the tests' working directory; the script's single call
    // leaves dark mode applied.
    AppConsole().play(java.io.File("examples/calls.txt").readLines()) { lines += it }
    assertEquals(listOf("NightMode.setMode -> done"), lines)
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
  }
}
