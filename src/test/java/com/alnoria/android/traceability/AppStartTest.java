/*
 * Checks app start under Robolectric: the application's onCreate must turn the stored theme_mode
 * preference into AppCompat's default night mode, and launching MainActivity must show the bottom
 * app bar, a left menu holding a home item, the floating button and a HistoryListFragment in the
 * frame container. Each test first calls TestState.reset(), so night mode and the history database
 * from an earlier test do not carry over.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scan.HistoryListFragment;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Before
  public void freshState() {
    TestState.reset();
  }

  @Test
  public void startAppliesStoredThemeAndShowsMainScreen() {
    AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
    // commit() writes synchronously, so the value is stored before onCreate is run again by hand.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_mode", "1").commit();
    // Robolectric creates the application before the test body runs, so onCreate is called again
    // here to read the "1" just stored.
    app.onCreate();
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

    // setup() takes the activity through create, start and resume, so the fragment is attached and
    // its view is built before the checks below.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomAppBar).getVisibility());
    ActionMenuView leftMenu = activity.findViewById(R.id.additional_menu);
    assertTrue(leftMenu.getMenu().findItem(R.id.action_home) != null);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof HistoryListFragment);
  }

  @Test
  public void themeDefaultsToFollowSystem() {
    AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
    app.onCreate();
    // With no theme_mode stored, the value falls through to the follow-system branch; storing "0"
    // then must switch to light.
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_mode", "0").commit();
    app.onCreate();
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
  }
}
