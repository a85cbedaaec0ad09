/*
 * Covers the two ways text enters the history without scanning: the direct-input screen opened
 * from MainActivity's left menu, and ShareActivity receiving an ACTION_SEND intent. Results are
 * checked through started intents, snackbar and toast text, and a count of MEMO rows in the
 * database.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.scan.HistoryDatabase;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class InputAndShareTest {

  @Before
  public void freshDb() {
    TestState.reset();
  }

  /**
   * Counts MEMO rows whose text matches the LIKE pattern, passed as a bind argument; "%" counts
   * every memo.
   */
  static int memos(String text) {
    Cursor c = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication())
        .queryHistory(null, "action_type='MEMO' AND barcode_text LIKE ?", new String[] {text}, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  /**
   * Opens the input screen through its menu item and idles so its views exist before the tests
   * look them up.
   */
  private MainActivity openInput() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((ActionMenuView) main.findViewById(R.id.additional_menu)).getMenu()
        .performIdentifierAction(R.id.action_direct_input, 0);
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  @Test
  public void inputMenuSearchesTypedCodeAndSavesMemo() {
    MainActivity main = openInput();
    EditText code = main.findViewById(R.id.edit_input_code);
    // The surrounding spaces check that the search sends the trimmed code, and the field must be
    // empty afterwards.
    code.setText(" 4006381333931 ");
    main.findViewById(R.id.btn_direct_search).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("SHOW", started.getStringExtra("action_type"));
    assertEquals("4006381333931", started.getStringExtra("barcode_text"));
    assertEquals("", code.getText().toString());

    EditText memo = main.findViewById(R.id.edit_input_memo);
    memo.setText("it's a memo");
    main.findViewById(R.id.btn_direct_memo).performClick();
    assertEquals(main.getString(R.string.msg_save), TestState.snackbarText(main));
    // The same memo is saved a second time, yet exactly one matching row is expected afterwards.
    memo.setText("it's a memo");
    main.findViewById(R.id.btn_direct_memo).performClick();
    assertEquals(1, memos("it's a memo"));
  }

  @Test
  public void blankInputShowsNoEnterAndDoesNothing() {
    // Whitespace-only input counts as empty: the memo shows the no-enter message, the search
    // starts nothing and no memo is stored.
    MainActivity main = openInput();
    ((EditText) main.findViewById(R.id.edit_input_memo)).setText(" \n ");
    main.findViewById(R.id.btn_direct_memo).performClick();
    assertEquals(main.getString(R.string.msg_no_enter), TestState.snackbarText(main));
    ((EditText) main.findViewById(R.id.edit_input_code)).setText("  ");
    main.findViewById(R.id.btn_direct_search).performClick();
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals(0, memos("%"));
  }

  @Test
  public void sharedTextIsKeptAsMemoAndScreenCloses() {
    // A text/plain share must be stored as a memo during create(), quotes kept, followed by a
    // toast and finish.
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "shared 'note'");
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).create().get();
    assertEquals(1, memos("shared 'note'"));
    assertEquals("Traceability - Saved", ShadowToast.getTextOfLatestToast());
    assertTrue(share.isFinishing());
  }

  @Test
  public void shareOfAnotherKindStoresNothingAndCloses() {
    // The same text under an image type is ignored, yet the activity still finishes.
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_TEXT, "not kept");
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).create().get();
    assertEquals(0, memos("%"));
    assertTrue(share.isFinishing());
  }
}
