/*
 * Reads the saved theme_mode preference as the process starts, defaulting to "2", and applies it
 * through ThemeHelper before any activity is created.
 */
package com.alnoria.android.traceability;

import android.app.Application;

import androidx.preference.PreferenceManager;

import theme.ThemeHelper;

public class AnalyticsApplication extends Application {

    private String themeMode="2";



    @Override
  public void onCreate() {
    super.onCreate();

      themeMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("theme_mode", "2");


      switchTheme(themeMode);

  }

    private void switchTheme(String themeMode) {
        ThemeHelper.applyTheme(themeMode);
    }
}
