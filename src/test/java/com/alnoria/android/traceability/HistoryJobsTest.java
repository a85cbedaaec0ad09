/*
 * Drives the history list through MainActivity: rows go straight into the scanhistory table, then
 * the RecyclerView's children are read back to check order, icons, menu and swipe refresh,
 * delete-all, each filter's selection, and that reloads close their cursors. The static helpers
 * add, list, text and deleteAllYes are also used by HistoryRowActionsTest. The tall h2000dp screen
 * lets every inserted row be laid out, since getChildCount counts only the rows that have views.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import app.scan.HistoryDatabase;
import app.scan.HistoryListFragment;
import app.scan.ScanHistoryFragment;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryJobsTest {

  @Before
  public void setUp() {
    TestState.reset();
  }

  /**
   * Writes through the same HistoryDatabase singleton the fragment reads, with barcode_type fixed
   * to QR_CODE and insdate from SQLite's datetime(); type and text are bind arguments, so quotes
   * in the text need no escaping.
   */
  static void add(String type, String text) {
    HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
        "INSERT INTO scanhistory(action_type,barcode_type,barcode_text,insdate) VALUES(?,'QR_CODE',?,datetime())",
        new Object[]{type, text});
  }

  static RecyclerView list(MainActivity a) {
    // Idling the main looper first lets pending fragment transactions and layout finish, so the
    // children reflect the latest loadList.
    shadowOf(Looper.getMainLooper()).idle();
    return a.findViewById(R.id.scanHistoryList);
  }

  /**
   * Child 0 is the top row; as the list is ordered by descending _id, it is the most recently
   * inserted row.
   */
  static String text(MainActivity a, int row) {
    return ((TextView) list(a).getChildAt(row).findViewById(R.id.scanContent)).getText().toString();
  }

  /**
   * Taps delete-all, confirms, then idles so the reloaded list is laid out before the caller
   * counts it.
   */
  static void deleteAllYes(MainActivity a) {
    shadowOf(a).clickMenuItem(R.id.action_delete_all);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    list(a);
  }

  @Test
  public void listShowsNewestFirstWithIconsReloadsAndDeletesAll() {
    String[] rows = {"http://a.example/", "WIFI:S:home;;", "geo:1,2", "MECARD:N:Kim;;", "memo http://b.example/", "4006381333931"};
    for (String r : rows) add(r.startsWith("memo") ? "MEMO" : "SCAN", r);
    int[] icons = {R.drawable.ic_link_black_24dp, R.drawable.ic_wifi_black_24dp, R.drawable.ic_location_on_black_24dp,
        R.drawable.ic_contacts_black_24dp, R.drawable.ic_mode_edit_black_24dp, R.drawable.ic_barcode_black_24dp};
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(6, list(a).getChildCount());
    for (int i = 0; i < 6; i++) {
      assertEquals(rows[i], text(a, 5 - i));
      ImageView icon = list(a).getChildAt(5 - i).findViewById(R.id.scanIcon);
      // getCreatedFromResId gives the resource the icon drawable was built from, which is compared
      // with the expected icon.
      assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    add("SCAN", "refreshed");
    shadowOf(a).clickMenuItem(R.id.action_refresh);
    assertEquals("refreshed", text(a, 0));
    add("SCAN", "swiped");
    SwipeRefreshLayout swipe = a.findViewById(R.id.swiperefresh);
    swipe.setRefreshing(true);
    // The listener is fetched by reflection and called directly, which runs refreshList; setting
    // the spinner on first lets the check below show that refreshList turned it off.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    assertEquals("swiped", text(a, 0));
    assertFalse(swipe.isRefreshing());

    deleteAllYes(a);
    assertEquals(0, list(a).getChildCount());
  }

  @Test
  public void reloadsCloseTheirCursors() {
    add("SCAN", "4006381333931");
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    ScanHistoryFragment fragment = new ScanHistoryFragment();
    a.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    // The count of CloseGuard errors must be the same after a menu refresh and a refresh of the
    // added ScanHistoryFragment, so neither reload may leave a cursor unclosed.
    int open = ShadowCloseGuard.getErrors().size();
    shadowOf(a).clickMenuItem(R.id.action_refresh);
    fragment.refresh();
    assertEquals(open, ShadowCloseGuard.getErrors().size());
  }

  /**
   * The filter is set before a new fragment is created, because HistoryListFragment reads it only
   * once, in onCreateView.
   */
  static void showFilter(MainActivity a, String filter) {
    a.setCurrentFilter(filter);
    a.getSupportFragmentManager().beginTransaction()
        .replace(R.id.frame_container, new HistoryListFragment()).commitNow();
  }

  @Test
  public void filtersSelectTheirRowsForListAndDeleteAll() {
    // rows and filters line up by index: each filter must select exactly rows[i], and
    // "4006381333931" is the product row because it is no memo and has none of the prefixes.
    String[] rows = {"http://a.example/", "GEO:1,2", "mecard:N:Kim;;", "WIFI:S:home;;", "4006381333931", "a memo"};
    String[] filters = {"weblink", "location", "contact", "wifi", "product", "memo"};
    for (String r : rows) add(r.equals("a memo") ? "MEMO" : "SCAN", r);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int i = 0; i < 6; i++) {
      showFilter(a, filters[i]);
      // Passing the filter name as the message names the failing filter.
      assertEquals(filters[i], 1, list(a).getChildCount());
      assertEquals(rows[i], text(a, 0));
    }
    // Delete-all under the wifi filter removes only the wifi row; "all" matches no branch in
    // buildWhereClause, so its empty selection shows the remaining five.
    showFilter(a, "wifi");
    deleteAllYes(a);
    showFilter(a, "all");
    assertEquals(5, list(a).getChildCount());
  }
}
