/*
 * Checks the licence screen from two ends with Robolectric. The settings entry with key
 * pref_key_license must start LicenseActivity, and that activity must load the bundled
 * open_source_licenses.html asset into its WebView. The WebView client of LicenseActivity must
 * hand tel, sms and mailto links to other apps through intents, while an ordinary https link is
 * loaded in the WebView itself.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

  @Before
  public void freshState() {
    // JUnit runs this before each test method, so every case starts right after TestState.reset().
    TestState.reset();
  }

  @Test
  public void settingsLicenceEntryOpensBundledLicencePage() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
        settings.getSupportFragmentManager().findFragmentById(R.id.frame_container_setting);
    fragment.findPreference("pref_key_license").performClick();

    // Robolectric records the intent from the click instead of launching it, so the licence
    // activity is built below from that same intent, extras and all.
    Intent started = shadowOf(settings).getNextStartedActivity();
    assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());

    LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, started).setup().get();
    WebView webView = license.findViewById(R.id.license_webview);
    assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void dialSmsAndMailLinksGoToOtherApps() {
    LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
    WebView webView = license.findViewById(R.id.license_webview);
    android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

    // The client is called directly, as the WebView would call it on navigation. Each dial, SMS or
    // mail URL must end as a started intent with the action checked on the next line. The https
    // link is not sent out and must instead become the WebView's last loaded URL.
    client.shouldOverrideUrlLoading(webView, "tel:0212345678");
    assertEquals(Intent.ACTION_DIAL, shadowOf(license).getNextStartedActivity().getAction());
    client.shouldOverrideUrlLoading(webView, "sms:0212345678");
    assertEquals(Intent.ACTION_SENDTO, shadowOf(license).getNextStartedActivity().getAction());
    client.shouldOverrideUrlLoading(webView, "mailto:a@example.com");
    assertEquals(Intent.ACTION_SENDTO, shadowOf(license).getNextStartedActivity().getAction());
    client.shouldOverrideUrlLoading(webView, "https://example.com/");
    assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
  }
}
