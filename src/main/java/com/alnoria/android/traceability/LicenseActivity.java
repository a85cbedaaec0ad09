/*
 * Shows the bundled open source license page in a WebView whose dark mode follows the app's
 * current night mode. Links never navigate the WebView on their own. LicenseWebViewClient sends
 * tel:, sms: and mailto: links to other apps through intents and loads every other URL into the
 * same licenseWebView.
 */
package com.alnoria.android.traceability;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class LicenseActivity extends AppCompatActivity {
  private WebView licenseWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_license);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
    // closes the screen.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    licenseWebView = findViewById(R.id.license_webview);
    licenseWebView.setWebViewClient(new LicenseWebViewClient());

    WebSettings webSettings = licenseWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    licenseWebView.setVerticalScrollBarEnabled(true);



    // Pick the web content's force-dark mode from the current night mode
    int currentNightMode = this.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
    // FORCE_DARK_AUTO stays for any night mode other than NO or YES, such as an undefined one.
    int forceMode = WebSettingsCompat.FORCE_DARK_AUTO;
    switch (currentNightMode) {
      case Configuration.UI_MODE_NIGHT_NO:
        forceMode = WebSettingsCompat.FORCE_DARK_OFF;
        break;
      case Configuration.UI_MODE_NIGHT_YES:
        forceMode = WebSettingsCompat.FORCE_DARK_ON;
        break;
    }

    // The mode is passed on only when WebViewFeature.isFeatureSupported accepts FORCE_DARK.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
      WebSettingsCompat.setForceDark(webSettings, forceMode);
    }


    // Load the bundled open source license file
    licenseWebView.loadUrl("file:///android_asset/open_source_licenses.html");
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
    super.onPause();
  }

  /**
   * Routes every link click through handleUrl. Both overloads are kept because WebView calls the
   * WebResourceRequest one from API 24 on and the String one on older releases.
   */
  class LicenseWebViewClient extends WebViewClient {
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return handleUrl(view, url);
    }

    /**
     * Returns true on each path, so the WebView itself never handles a navigation. tel: opens the
     * dialer with the number filled in, while sms: and mailto: go through ACTION_SENDTO so a
     * messaging or mail app composes to the given address.
     */
    public boolean handleUrl(WebView view, String url) {
      Intent i;
      if (url.startsWith("tel:"))
      {
        i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(i);
        return true;
      }
      else if (url.startsWith("sms:"))
      {
        i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(i);
        return true;
      }
      else if (url.startsWith("mailto:"))
      {
        i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(i);
        return true;
      }
      else {
        // Any other scheme, http, https or file alike, loads in this same WebView rather than in a
        // browser.
        licenseWebView.loadUrl(url);
        return true;
      }
    }
  }

}
