/*
 * Checks the settings screen reached through the main menu's settings item. Preference summaries
 * follow the stored search site, changing theme_mode switches the app's night mode, and the
 * version row and the banner view are shown. Tapping the version row sixteen times opens a hidden
 * screen that finishes itself after twenty seconds. openSettings must run before pref(), because
 * pref() looks up preferences in the fragment of the settings field that openSettings sets.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

  private SettingsActivity settings;

  @Before
  public void freshState() {
    TestState.reset();
  }

  private Preference pref(String key) {
    return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
        .findFragmentById(R.id.frame_container_setting)).findPreference(key);
  }

  private void openSettings() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The menu click only records the intent. The settings activity is then built from it, so it
    // gets whatever MainActivity put in that intent.
    shadowOf(main).clickMenuItem(R.id.action_settings);
    Intent started = shadowOf(main).getNextStartedActivity();
    settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
  }

  @Test
  public void settingsShowSearchSiteThemeVersionAndBanner() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("pref_search_list", "https://www.bing.com/search?q=").commit();
    openSettings();
    Preference search = pref("pref_search_list");
    // The summary shows the site's display name rather than the stored URL, and it must change
    // when callChangeListener passes a new value.
    assertEquals("Bing", search.getSummary().toString());
    search.callChangeListener("https://duckduckgo.com/?q=");
    assertEquals("DuckDuckGo", search.getSummary().toString());
    // The value 1 for theme_mode must map to MODE_NIGHT_YES.
    pref("theme_mode").callChangeListener("1");
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    assertEquals("1.0", pref("pref_key_version").getSummary().toString());
    assertTrue(settings.findViewById(R.id.adView) instanceof AdView);
  }

  @Test
  public void sixteenthVersionTapOpensHiddenScreenThatClosesAfter20s() throws Exception {
    // tapCount is static (set is called with a null target), so a count left by another test in
    // the same process would carry over. It is reset to 0 before the settings screen opens.
    java.lang.reflect.Field taps = SettingsActivity.class.getDeclaredField("tapCount");
    taps.setAccessible(true);
    taps.set(null, 0);
    openSettings();
    // Fifteen taps start nothing; the sixteenth must start HiddenActivity.
    for (int i = 0; i < 15; i++) pref("pref_key_version").performClick();
    assertNull(shadowOf(settings).getNextStartedActivity());
    pref("pref_key_version").performClick();
    Intent started = shadowOf(settings).getNextStartedActivity();
    assertEquals(HiddenActivity.class.getName(), started.getComponent().getClassName());

    HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class, started).setup().get();
    // After 19 s the screen is still open; one more second, 20 s in total, finishes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
    assertFalse(hidden.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(hidden.isFinishing());
  }
}
