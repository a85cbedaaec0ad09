/*
 * Settings screen with a toolbar up arrow, a banner ad paused and resumed with the activity, and
 * SettingsFragment showing the pref_setting preferences. As it opens, the fragment feeds the
 * stored values through its own onPreferenceChange, which sets the search engine summary and
 * applies the saved theme through ThemeHelper. Later changes take the same path. Taps on the
 * version entry are counted in the static tapCount, and once the count reaches 15 the next tap
 * opens HiddenActivity.
 */
package com.alnoria.android.traceability;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import theme.ThemeHelper;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Static, so the count is shared by every fragment instance and survives reopening the screen
   * while the process lives.
   */
  private static int tapCount = 0;

  private AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    // The completion listener is empty, and the banner request below is issued without waiting for
    // it.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {

      }
    });

    MobileAds.setRequestConfiguration(
            new RequestConfiguration.Builder().build());

    adView = findViewById(R.id.adView);
    AdRequest adRequestBanner = new AdRequest.Builder().build();
    adView.loadAd(adRequestBanner);


    getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.frame_container_setting, new SettingsFragment())
            .commit();
    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);

  }

  @Override
  public void onPause() {
    // The banner pauses before the activity pauses and resumes after the activity resumes.
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  public static class SettingsFragment extends PreferenceFragmentCompat
      implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Left empty; the preferences are added in onCreate through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_setting);


      // Everything below sits in one try. If any step throws, such as the package lookup or a
      // missing preference, the remaining steps are skipped silently, listener registration
      // included.
      try {
        String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;



      Preference versionPreference = findPreference("pref_key_version");
      ListPreference searchPreference = findPreference("pref_search_list");
        ListPreference themePreference = findPreference("theme_mode");

        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // Calling the change handler directly with the stored value, default "2", re-applies the
        // saved theme and fills in the search summary each time the screen opens, before any
        // listener is attached.
        onPreferenceChange(themePreference, preferences.getString(themePreference.getKey(), "2"));

        onPreferenceChange(searchPreference, preferences.getString(searchPreference.getKey(), "https://www.google.co.kr/search?q="));
      versionPreference.setSummary(versionName);
        searchPreference.setOnPreferenceChangeListener(this);
        themePreference.setOnPreferenceChangeListener(this);
        versionPreference.setOnPreferenceClickListener(this);

      } catch (Exception ex) {

      }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      if (preference.hasKey()) {
        String key = preference.getKey();
        // For the search list, findIndexOfValue maps the value to its position, and the summary
        // shows the entry at that position: the value in entryValues[1] displays entries[1].
        if ("pref_search_list".equals(key)) {
          // 리스트 설정 키일 경우

          // 현재 선택된 값id 얻기
          int index = ((ListPreference) preference).findIndexOfValue((String) value);

          // 실제 보여지는 값(entry)들의 id와 매칭을 시켜 값을 보여준다
          preference.setSummary(((ListPreference) preference)
                  .getEntries()[index]);
        }else if ("theme_mode".equals(key)) {

          // 현재 선택된 값id 얻기
          int index = ((ListPreference) preference).findIndexOfValue((String) value);

          // The theme is applied from getEntryValues at the selected index, while the search summary
          // above is taken from getEntries.
          ThemeHelper.applyTheme(((ListPreference) preference).getEntryValues()[index].toString());

        }
      }



      // Returning true on every path lets the preference store the new value.
      return true;
    }




    @Override
    public boolean onPreferenceClick(Preference preference) {

      // Taps 1 to 15 raise tapCount from 0 to 15. The sixteenth tap sees 15, resets the count to 0
      // and opens HiddenActivity. Clicks on other preferences are ignored, and true marks the
      // click as handled.
      if ("pref_key_version".equals(preference.getKey())) {
        if (tapCount == 15){
          tapCount = 0;
          Intent intent = new Intent(getActivity(), HiddenActivity.class);
          startActivity(intent);

        } else {
          tapCount++;
        }
      }
      return true;
    }
  }
}
