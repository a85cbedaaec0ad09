/*
 * Drives the main screen's bottom app bar with Robolectric. The navigation icon opens a sheet of
 * five titled rows, and picking a row swaps the main fragment, starts the settings activity or
 * shows a date picker whose date comes back in a toast. The tests also check the toast sequence of
 * the ad menu item and the rule that two back presses within two seconds finish the activity.
 * Posted work runs only when the main looper is idled, so setUp and each action call idle() before
 * dialogs or toasts are read.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.scan.DirectInputFragment;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

  private MainActivity activity;

  @Before
  public void setUp() {
    TestState.reset();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idling after setup lets work that the activity posted while it was being created run before
    // any test step.
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * This reads only the most recent toast, so callers check it right after the action that should
   * raise it.
   */
  private String toast() {
    return ShadowToast.getTextOfLatestToast().toString();
  }

  /** Opens the drawer from the bottom app bar's navigation icon and picks the row titled title. */
  private void pick(String title) {
    Toolbar bar = activity.findViewById(R.id.bottomAppBar);
    // The navigation icon is found as an ImageButton child of the toolbar rather than by id, and
    // every such child is clicked. Each pick therefore opens the sheet afresh, and
    // ShadowDialog.getLatestDialog then returns that new sheet.
    for (int i = 0; i < bar.getChildCount(); i++) {
      if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
    }
    idle();
    View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // Each of the five titles must match exactly one view in the sheet. A missing or doubled row
    // fails the test even when a different row is the one picked.
    for (String t : new String[] {"Scan", "Input", "Home", "Calendar", "Settings"}) {
      ArrayList<View> rows = new ArrayList<>();
      sheet.findViewsWithText(rows, t, View.FIND_VIEWS_WITH_TEXT);
      assertEquals(t, 1, rows.size());
      if (t.equals(title)) rows.get(0).performClick();
    }
    idle();
  }

  @Test
  public void drawerInputShowsInputFragmentAndSettingsOpensSettings() {
    pick("Input");
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof DirectInputFragment);
    pick("Settings");
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void drawerCalendarToastsPickedDateAndMessageOfTheDay() {
    pick("Calendar");
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months are zero-based, so 2024, 0, 5 is 5 January 2024, which the first toast
    // line must show as 2024-01-05.
    picker.updateDate(2024, 0, 5);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // The toast has two lines: the picked date, then one of the five msg_todayis strings. The loop
    // only checks that the second line equals one of them, so which one is chosen is not pinned.
    String[] msg = toast().split("\n");
    assertEquals("2024-01-05", msg[0]);
    int[] ids = {R.string.msg_todayis_1, R.string.msg_todayis_2, R.string.msg_todayis_3,
        R.string.msg_todayis_4, R.string.msg_todayis_5};
    boolean known = false;
    for (int id : ids) known |= activity.getString(id).equals(msg[1]);
    assertTrue(msg[1], known);
  }

  @Test
  public void adMenuShowsLoadedAdThenNeedsTheNewOne() {
    Toolbar bar = activity.findViewById(R.id.bottomAppBar);
    // The first press finds an ad already loaded and shows the thanks message. The second press
    // comes before a new ad has loaded and shows the not-ready message. After idle() lets the
    // pending load finish, the third press shows the thanks message again.
    bar.getMenu().performIdentifierAction(R.id.action_ad, 0);
    assertEquals(activity.getString(R.string.msg_thanks_watching), toast());
    bar.getMenu().performIdentifierAction(R.id.action_ad, 0);
    assertEquals(activity.getString(R.string.msg_not_ready_interstitial_ad), toast());
    idle();
    bar.getMenu().performIdentifierAction(R.id.action_ad, 0);
    assertEquals(activity.getString(R.string.msg_thanks_watching), toast());
  }

  @Test
  @Config(instrumentedPackages = "app.scan.ExitConfirmer") // its System.currentTimeMillis follows the looper clock
  public void backTwiceWithinTwoSecondsFinishes() {
    // Robolectric's clock starts near 0, a real one never does.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    // The first press only warns with msg_exit. The second press comes 2.5 s later, outside the
    // two-second window, so it warns again (two toasts in all) and the activity stays open. A
    // third press 1.5 s after that falls inside the window and finishes the activity.
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.msg_exit), toast());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    activity.onBackPressed();
    assertEquals(2, ShadowToast.shownToastCount());
    assertFalse(activity.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
