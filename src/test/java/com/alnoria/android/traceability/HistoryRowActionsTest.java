/*
 * Exercises the dialog that a tapped history row opens, each of its seven entries by index, and
 * the edit round trip through EditContentActivity. setUp stores "keep" and then the URL, so the
 * URL row is newest and is child 0, the row that is tapped. Started activities are read from the
 * shadow activity's queue, where an entry that starts nothing yields null.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class HistoryRowActionsTest {

  private static final String URL = "http://a.example/x";
  private ActivityController<MainActivity> main;
  private MainActivity a;

  @Before
  public void setUp() {
    TestState.reset();
    HistoryJobsTest.add("SCAN", "keep");
    HistoryJobsTest.add("SCAN", URL);
    main = Robolectric.buildActivity(MainActivity.class).setup();
    a = main.get();
  }

  /**
   * Clicking child 0 fires the adapter's listener, which builds and shows the row's action dialog,
   * so the latest dialog is that one.
   */
  private AlertDialog tapRow() {
    HistoryJobsTest.list(a).getChildAt(0).performClick();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * which is an index into the dialog's items and selects the matching switch case in the
   * fragment.
   */
  private Intent act(int which) {
    shadowOf(tapRow()).clickOnItem(which);
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * Links and shares are wrapped in a chooser, so the real intent is taken from its EXTRA_INTENT.
   */
  private static Intent inner(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void rowDialogActionsShowBarcodeCopyOpenShareAndDelete() {
    // The order of these labels fixes the indexes passed to act below.
    assertArrayEquals(new String[]{"Show content", "Show barcode", "Copy to clipboard", "Open in browser", "Share",
        "Edit", "Delete"}, shadowOf(tapRow()).getItems());

    Intent show = act(0);
    assertEquals(WebViewActivity.class.getName(), show.getComponent().getClassName());
    assertEquals("SHOW", show.getStringExtra("action_type"));
    assertEquals(URL, show.getStringExtra("barcode_text"));
    Intent barcode = act(1);
    assertEquals(ShowBarcodeActivity.class.getName(), barcode.getComponent().getClassName());
    assertEquals(URL, barcode.getStringExtra("barcode_text"));
    // The type is read back from the row's title view, which shows the QR_CODE that add stored.
    assertEquals("QR_CODE", barcode.getStringExtra("barcode_type"));
    // Copying starts no activity; its effect is checked on the clipboard instead.
    assertNull(act(2));
    ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
    assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // No app is registered for the view intent yet, so nothing starts and the no-app snackbar
    // appears.
    assertNull(act(3));
    assertEquals(a.getString(R.string.msg_no_run_app), TestState.snackbarText(a));
    // Registering a browser for exactly that intent makes resolveActivity succeed, so the second
    // try starts a chooser.
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)),
        ShadowResolveInfo.newResolveInfo("browser", "b.example", "b.example.Browser"));
    assertEquals(URL, inner(act(3)).getDataString());
    assertEquals(URL, inner(act(4)).getStringExtra(Intent.EXTRA_TEXT));

    // Entry 6 opens the delete confirmation; confirming removes the URL row by its _id and
    // reloads, leaving only "keep".
    act(6);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(1, HistoryJobsTest.list(a).getChildCount());
    assertEquals("keep", HistoryJobsTest.text(a, 0));
    assertEquals(a.getString(R.string.msg_deleted), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void editLoadsRowTextSavesQuotedTextAndListShowsIt() {
    // Entry 5's intent carries the row id as idx and is handed straight to the editor.
    Intent edit = act(5);
    EditContentActivity editor = Robolectric.buildActivity(EditContentActivity.class, edit).setup().get();
    EditText field = editor.findViewById(R.id.edit_content);
    assertEquals(URL, field.getText().toString());
    // The apostrophe and double quotes check that saving keeps quote characters unchanged.
    field.setText("it's \"new\"");
    editor.findViewById(R.id.btn_save).performClick();
    assertTrue(editor.isFinishing());
    // Pausing and resuming MainActivity makes the fragment's onResume reload the list, so the
    // saved text shows without a manual refresh.
    main.pause().resume();
    assertEquals("it's \"new\"", HistoryJobsTest.text(a, 0));
  }
}
