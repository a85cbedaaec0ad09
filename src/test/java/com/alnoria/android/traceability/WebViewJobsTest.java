/*
 * Exercises WebViewActivity as it is opened with action_type, barcode_text and barcode_type
 * extras. The tests check which scans go into the history database and how often. They also check
 * what the WebView loads for links, plain text and tel links, and what happens when the
 * redirection preference is off. Further cases cover the forward, share and close buttons, the
 * error page, the file chooser offered to a page, and the dialog for a card payment link whose app
 * is missing. rows() counts history through HistoryDatabase so storage can be checked after each
 * step.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.scan.HistoryDatabase;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    TestState.reset();
  }

  private Intent intent(String type, String text) {
    // barcode_type is QR_CODE in every case; only the action and the text vary.
    return new Intent(app, WebViewActivity.class).putExtra("action_type", type)
        .putExtra("barcode_text", text).putExtra("barcode_type", "QR_CODE");
  }

  private ActivityController<WebViewActivity> open(String type, String text) {
    return Robolectric.buildActivity(WebViewActivity.class, intent(type, text)).setup();
  }

  private static WebView web(WebViewActivity a) {
    return a.findViewById(R.id.webView);
  }

  private int rows() {
    // Counts whatever queryHistory returns with every argument null, then closes the cursor.
    Cursor c = HistoryDatabase.getInstance(app).queryHistory(null, null, null, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void scannedLinkIsStoredOnceAndLoaded() {
    ActivityController<WebViewActivity> c = open("SCAN", "https://example.com/p?id=7");
    // Delivering the same SCAN intent again through onNewIntent must not add a second row: two
    // deliveries leave one row.
    c.newIntent(intent("SCAN", "https://example.com/p?id=7"));
    assertEquals(1, rows());
    assertEquals("https://example.com/p?id=7", shadowOf(web(c.get())).getLastLoadedUrl());
  }

  @Test
  public void textSearchesDialGoesOutRedirectionOffOnlyStoresShowStoresNothing() {
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("pref_search_list", "https://duckduckgo.com/?q=").commit();
    // With the search site set, SHOW of plain text loads the site URL followed by the encoded
    // text, so lot 4711 becomes lot%204711. SHOW stores nothing, so the table stays empty.
    WebViewActivity a = open("SHOW", "lot 4711").get();
    assertEquals("https://duckduckgo.com/?q=lot%204711", shadowOf(web(a)).getLastLoadedUrl());
    assertEquals(0, rows());

    // A scanned tel text goes to the dialer and finishes the activity.
    a = open("SCAN", "tel:0212345678").get();
    assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
    assertTrue(a.isFinishing());

    // With pref_redirection false, a scanned web link is not loaded and the activity finishes, yet
    // the scan is still stored. Together with the tel scan, that makes two rows.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_redirection", false).commit();
    a = open("SCAN", "https://example.com/").get();
    assertNull(shadowOf(web(a)).getLastLoadedUrl());
    assertTrue(a.isFinishing());
    assertEquals(2, rows());
  }

  @Test
  public void browserButtons() {
    WebViewActivity a = open("SHOW", "https://example.com/").get();
    // On a fresh page there is nothing to go forward to, so the button toasts msg_last_page. The
    // looper is idled before the toast is read.
    a.findViewById(R.id.btnForward).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(a.getString(R.string.msg_last_page), ShadowToast.getTextOfLatestToast());

    // Share starts a chooser whose inner intent, under EXTRA_INTENT, carries the page URL as
    // EXTRA_TEXT.
    a.findViewById(R.id.btnShare).performClick();
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("https://example.com/", shared.getStringExtra(Intent.EXTRA_TEXT));

    WebView webView = web(a);
    // A connection error reported to the client replaces the page with the bundled e404.html
    // asset.
    shadowOf(webView).getWebViewClient()
        .onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://example.com/");
    assertEquals("file:///android_asset/e404.html", shadowOf(webView).getLastLoadedUrl());

    a.findViewById(R.id.btnClose).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void pickedFileReachesThePageAndCancelHandsNull() {
    WebViewActivity a = open("SHOW", "https://example.com/").get();
    WebView webView = web(a);
    List<Uri[]> received = new ArrayList<>();
    ValueCallback<Uri[]> page = received::add;
    Uri picked = Uri.parse("content://media/external/images/7");

    // The chrome client is called as a page's file input would call it. It must start a picker for
    // a result and pass the chosen Uri back to the page's callback as a one-element array.
    shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
    Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    assertArrayEquals(new Uri[]{picked}, received.get(0));

    // A cancelled second pick must still answer the callback, with null as the second received
    // entry.
    shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
    shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    assertEquals(2, received.size());
    assertNull(received.get(1));
  }

  @Test
  public void cardLinkWithoutTheAppAsksToInstallAndCancelEndsPayment() {
    WebViewActivity a = open("SHOW", "https://example.com/").get();
    // checkActivities(true) makes starting an intent fail when no installed activity can handle
    // it, as on a device without the card app. The link must then raise a dialog whose message
    // starts with that app's name.
    shadowOf(app).checkActivities(true);
    WebView webView = web(a);
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kb-acp://pay?order=1");

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("국민 앱카드"));
    // Declining in the dialog toasts msg_cancel_payment and finishes the activity.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(a.getString(R.string.msg_cancel_payment), ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
  }
}
