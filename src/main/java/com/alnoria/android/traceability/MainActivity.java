/*
 * Hosts the main screen. A bottom app bar with left and right menus, a navigation bottom sheet and
 * a scan button all lead to the same few actions: swapping the fragment in frame_container between
 * the history list and direct input, starting the scanner or settings, showing a date toast, or
 * showing an interstitial ad. Scanning first passes the camera permission check in
 * startBarcodeScan and onRequestPermissionsResult, which share request code 0. The ad is loaded at
 * creation and reloaded after each dismissal, with interstitialAd holding the ready ad or null.
 */
package com.alnoria.android.traceability;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Random;

import app.scan.DirectInputFragment;
import app.scan.ExitConfirmer;
import app.scan.HistoryListFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

public class MainActivity extends AppCompatActivity implements BottomSheetListener {

  public static Context appContext;
  /**
   * Receives every back press; see onBackPressed.
   */
  private ExitConfirmer backPressHandler;

  private final String orderUrl = "https://m.company.example/m/public/traceability_p.asp?orderNo=";
  private final String traceUrl = "https://m.company.example/m/public/aptrace.asp?traceNo=";

  private final Handler handler = new Handler();

  /**
   * Starts empty and is set to "all" each time a HistoryListFragment is put on screen; it is read
   * back through getCurrentFilter.
   */
  private String currentFilter = "";

  /**
   * Null until a load succeeds, and set back to null after a failed load or once the ad has been
   * shown.
   */
  private InterstitialAd interstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    ActionMenuView barMenuView = findViewById(R.id.additional_menu);
    // The left menu lives in an ActionMenuView inside the layout, so its clicks come through its
    // own listener rather than through onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.bottom_appbar_left, barMenuView.getMenu());

    barMenuView.setOnMenuItemClickListener(
            menuItem -> handleAppBarItem(menuItem));

    Toolbar bar = findViewById(R.id.bottomAppBar);
    // Making the bottom bar the support action bar lets onCreateOptionsMenu put the right-hand
    // menu on it and lets getSupportActionBar().setTitle change its title.
    setSupportActionBar(bar);
    // The navigation icon opens the drawer menu as a bottom sheet.
    bar.setNavigationOnClickListener(
            navMenuView ->
                    showNavDrawer(navMenuView));

    FloatingActionButton fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startBarcodeScan();
      }
    });

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    Boolean startupScan = sharedPref.getBoolean("pref_startup_scan", false);

    backPressHandler = new ExitConfirmer(this);

    // A static reference to this activity, replaced every time onCreate runs and dropped in
    // onDestroy.
    appContext = MainActivity.this;



      // With startup scan on, the scanner opens and the home list is placed on every creation,
      // recreation included. Otherwise the list is placed only on first creation, because on
      // recreation the fragment manager restores the fragment that was showing.
      if (startupScan == true)
      {
        startBarcodeScan();
        showHomeFragment();
      }else {

        if (savedInstanceState == null) {
          showHomeFragment();
        }
      }

      // The ad loads in the background, and until its callback stores it, showInterstitialAd shows
      // the not-ready toast.
      loadInterstitialAd();

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The comparison keeps a newer instance's reference if that instance has already replaced
    // appContext.
    if (appContext == this) appContext = null;
  }

  @Override
  public void onBackPressed() {
    // super is not called, so whether back closes the activity is decided entirely by
    // ExitConfirmer.handleBackPress.
    backPressHandler.handleBackPress();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflated into the bottom app bar; returning true makes the menu show.
    getMenuInflater().inflate(R.menu.bottom_appbar_right, menu);
    return true;
  }

  /**
   * Left-menu clicks land here. action_home puts a fresh history list in place under
   * "TAG_SCAN_BARCODE". Every item, home included, is then passed to onOptionsItemSelected, whose
   * return value becomes the click result.
   */
  private boolean handleAppBarItem(MenuItem menuItem) {

    if (menuItem.getItemId() == R.id.action_home){
      getSupportActionBar().setTitle(R.string.nav_home);
      setCurrentFilter("all");
      Fragment fragment = new HistoryListFragment();
      getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "TAG_SCAN_BARCODE").commit();
    }

    return onOptionsItemSelected(menuItem);
  }

  private void showNavDrawer(View navMenuView) {

    // Registering this activity as the listener sends the chosen row to onSheetItemSelected.
    new BottomSheetMenuDialogFragment.Builder(this)
            .setSheet(R.menu.activity_main_drawer)
            .setTitle(getString(R.string.app_name))
            .setListener(this).show(getSupportFragmentManager());

  }

  /**
   * The callbacks fire later, on success or failure, so interstitialAd can still be null right
   * after this returns. Failures are logged under the "xxx" tag.
   */
  private void loadInterstitialAd() {
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(this, getString(R.string.banner_ad_full_id), adRequest,
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("xxx", loadAdError.getMessage());

                interstitialAd = null;
              }

              @Override
              public void onAdLoaded(InterstitialAd ad) {

                interstitialAd = ad;
              }
            });
  }

  private void showHomeFragment() {
    setCurrentFilter("all");
    Fragment fragment = new HistoryListFragment();
    // Every path that shows the history list uses the single tag "TAG_SCAN_BARCODE", so
    // findFragmentByTag finds the list under that one name.
    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "TAG_SCAN_BARCODE").commit();

  }

  private void showDatePicker(){
    // 날짜 설정에 사용될 달력 객체 생성
    Calendar m_cal = Calendar.getInstance();
    // Calendar.MONTH is zero-based, and DatePickerDialog expects the same, so the month is passed
    // unchanged.
    int day = m_cal.get(Calendar.DAY_OF_MONTH);
    int month = m_cal.get(Calendar.MONTH);
    int year = m_cal.get(Calendar.YEAR);

    // Shows the picked date with a random message of the day
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {

        String strYear = String.format("%04d", year);
        // The listener gets a zero-based month, so one is added before padding: month index 2
        // shows as "03". The day is zero-padded the same way, so 7 becomes "07".
        String strMonth = String.format("%02d", monthOfYear + 1);
        String strDay = String.format("%02d",dayOfMonth);
        String msg = strYear + "-" + strMonth + "-" + strDay+ "\n";

        randomTodayMessage();
        // The line after the date is one of five messages picked at random.
        msg += randomTodayMessage();

        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT) .show();
      }
    };

    DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, dateSetListener, year, month, day);

    datePickerDialog.show();

  }

  /**
   * The callback is attached before showing. If interstitialAd is null the call throws, the
   * exception is caught, and the not-ready toast follows. onAdDismissedFullScreenContent loads a
   * fresh ad, and onAdShowedFullScreenContent drops the shown one.
   */
  private void showInterstitialAd() {
    try {

      interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          loadInterstitialAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          // The ad stays in interstitialAd on this path, and no new load is started.
          Log.d("xxx", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
          interstitialAd = null;
          Toast.makeText(MainActivity.this, R.string.msg_thanks_watching, Toast.LENGTH_SHORT).show();
        }
      });

    } catch (NullPointerException npe) {

    }

    if (interstitialAd != null) {
      interstitialAd.show(MainActivity.this);
    } else {
      Toast.makeText(MainActivity.this, R.string.msg_not_ready_interstitial_ad, Toast.LENGTH_SHORT).show();
    }
  }

  private String randomTodayMessage()
  {
    String ret = "";
    Random r = new Random();
    // nextInt(5) gives 0 to 4, so n runs from 1 to 5, and each value picks the matching
    // msg_todayis string. A new Random is made on every call.
    int n = r.nextInt(5) + 1;

    if (n == 1) {
      ret = getString(R.string.msg_todayis_1);
    } else if (n == 2) {
      ret = getString(R.string.msg_todayis_2);
    } else if (n == 3) {
      ret = getString(R.string.msg_todayis_3);
    } else if (n == 4) {
      ret = getString(R.string.msg_todayis_4);
    } else if (n == 5) {
      ret = getString(R.string.msg_todayis_5);
    } else {
      ret = getString(R.string.msg_todayis_1);
    }

    return ret;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Settings opens SettingsActivity. History and home each put a new history list in
    // frame_container with the filter reset to "all". Direct input puts DirectInputFragment there
    // with no tag, and ad tries the interstitial. In every case the superclass's result is
    // returned.
    switch (item.getItemId()) {
      case R.id.action_settings:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.action_history:
        getSupportActionBar().setTitle(getString(R.string.nav_history));
        setCurrentFilter("all");
        Fragment fragment = new HistoryListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "TAG_SCAN_BARCODE").commit();
        break;
      case R.id.action_direct_input:
        getSupportActionBar().setTitle(getString(R.string.nav_input));
        Fragment inputFragment = new DirectInputFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, inputFragment).commit();
        break;
      case R.id.action_home:
        getSupportActionBar().setTitle(R.string.nav_home);
        setCurrentFilter("all");
        Fragment homeFragment = new HistoryListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, homeFragment, "TAG_SCAN_BARCODE").commit();
        break;
      case R.id.action_ad:
          showInterstitialAd();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  public void startBarcodeScan() {

    // Permission is already granted, so the scanner opens at once. Request code 0 is the one
    // onRequestPermissionsResult checks.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      Intent intent = new Intent (this, BarcodeViewActivity.class);
      startActivityForResult(intent, 0);
    } else {

      // The rationale dialog appears only when the system says an explanation is due. Tapping No
      // just closes the dialog without asking for the permission.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
      new AlertDialog.Builder(this)
              .setMessage(getString(R.string.msg_permission_camera))
              .setTitle(getString(R.string.title_auth_call))
              .setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, 0);
                }
              })
              .setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
              })
              .show();
      } else {
        // No explanation is due, so the system permission prompt is shown directly.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, 0);
      }
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if(requestCode==0) {
      // grantResults can be empty when the request is interrupted, so its length is checked before
      // the first entry is read. Anything but a grant shows the snackbar instead of the scanner.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Intent intent = new Intent (this, BarcodeViewActivity.class);
        startActivityForResult(intent, 0);
      } else {
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.msg_first_scan_barcode), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
      }
    }
  }

  public String getCurrentFilter() {
    return currentFilter;
  }
  public void setCurrentFilter(String filter) {
    this.currentFilter = filter;
  }

  @Override
  public void setTitle(CharSequence title) {
    // Routes any setTitle call to the support action bar, which is the bottom app bar.
    getSupportActionBar().setTitle(title);
  }

  @Override
  public void onSheetItemSelected(BottomSheetMenuDialogFragment drawer, MenuItem item, Object tag) {
    // Only the input and home rows set fragment. Scan, calendar and settings act directly and
    // leave it null, so no transaction follows.
    Fragment fragment = null;

    if (item.getItemId() == R.id.nav_scan) {
      getSupportActionBar().setTitle(getString(R.string.nav_scan));
      startBarcodeScan();
    } else if (item.getItemId() == R.id.nav_input) {
      getSupportActionBar().setTitle(getString(R.string.nav_input));
      fragment = new DirectInputFragment();
    } else if (item.getItemId() == R.id.nav_home) {
      setCurrentFilter("all");
      fragment = new HistoryListFragment();
    } else if (item.getItemId() == R.id.nav_calendar) {
      showDatePicker();
    } else if (item.getItemId() == R.id.nav_settings) {
      getSupportActionBar().setTitle(R.string.nav_settings);
      startActivity(new Intent(this, SettingsActivity.class));
    }

    if (fragment != null) {
      // Only a HistoryListFragment gets the "TAG_SCAN_BARCODE" tag, matching the other places that
      // show the list.
      getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, fragment instanceof HistoryListFragment ? "TAG_SCAN_BARCODE" : null).commit();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSheetShown(BottomSheetMenuDialogFragment drawer, Object tag) {

  }

  @Override
  public void onSheetDismissed(BottomSheetMenuDialogFragment drawer, Object tag, int which) {
  }

}
