/*
 * Lists scan history rows from HistoryDatabase in a RecyclerView, filtered by the hosting
 * MainActivity's current filter. onCreateView sets up the list and computes whereClause once
 * through buildWhereClause. onResume, swipe-to-refresh, the refresh menu item and both delete
 * dialogs then call loadList with that stored clause, which re-queries, builds a new
 * ScanHistoryAdapter and re-attaches the row click handler. Tapping a row opens a seven-entry
 * action dialog that reads the row's content, type and id back from its TextViews and dispatches
 * to helpers that start activities, copy, share, edit or delete. The database field is first
 * assigned inside loadList, so the delete actions depend on a load having run, as onResume
 * ensures.
 */
package app.scan;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.alnoria.android.traceability.EditContentActivity;
import com.alnoria.android.traceability.MainActivity;
import com.alnoria.android.traceability.R;
import com.alnoria.android.traceability.ShowBarcodeActivity;
import com.alnoria.android.traceability.WebViewActivity;

import java.util.ArrayList;

public class HistoryListFragment extends Fragment {

  /**
   * Replaced by a fresh instance on every loadList call, never updated in place.
   */
  private ScanHistoryAdapter adapter;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Null until the first loadList call, which reassigns it from HistoryDatabase.getInstance each
   * time.
   */
  public HistoryDatabase database = null;

  /**
   * Selection text without the WHERE keyword; the list query and deleteRows both receive it, so
   * the visible list and delete-all act on the same filter.
   */
  private String whereClause = "";

  private void copyToClipboard(String content) {

    // Empty content leaves the clipboard untouched; the host activity must be attached because
    // getActivity supplies the system service.
    if (content.length() > 0) {
      ClipData clip = ClipData.newPlainText("text", content);
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
          Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(clip);
    }
  }

  private void confirmDeleteAll() {

    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setMessage(getString(R.string.msg_delete_all_q));

    alert.setPositiveButton(getString(R.string.msg_all_delete), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {

        // Uses the same stored selection as the list, with no selection arguments, then reloads
        // with it so the list reflects the deletion.
        database.deleteRows(whereClause, null);

        loadList(whereClause, false);
        Toast.makeText(getActivity(), getString(R.string.msg_deleted_all),
            Toast.LENGTH_LONG).show();
      }
    });

    alert.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });

    AlertDialog adlg = alert.create();
    adlg.setTitle(getString(R.string.title_delete_all_scan_history));
    adlg.show();
  }

  /**
   * rowId is the text of the row's hidden index view; an empty id makes the positive button do
   * nothing, with no delete and no reload.
   */
  private void confirmDelete(final String rowId) {

    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setMessage(getString(R.string.msg_delete_q));

    alert.setPositiveButton(getString(R.string.msg_delete), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {

        if (!"".equals(rowId)) {
          database.execute("DELETE FROM " + database.getTableName() + " WHERE _id=" + rowId);

          Toast.makeText(getActivity(), getString(R.string.msg_deleted), Toast.LENGTH_LONG).show();

          loadList(whereClause, false);
        }
      }
    });

    alert.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });

    AlertDialog adlg = alert.create();
    adlg.setTitle(getString(R.string.title_delete));
    adlg.show();
  }

  /**
   * The row id travels as a String extra under "idx"; onResume reloads the list when this fragment
   * returns.
   */
  private void openEditor(final String rowId) {

    Intent i = new Intent(getActivity(), EditContentActivity.class);
    i.putExtra("idx", rowId);
    startActivity(i);
  }

  /**
   * The parameter shadows the field of the same name. Rows come back newest first because of the
   * "_id DESC" order. A new adapter is always built from the fresh list rather than updating the
   * old one.
   */
  private void loadList(String whereClause, boolean notify) {

    ArrayList<ScanHistoryItem> scanHistoryList = new ArrayList<ScanHistoryItem>();

    database = HistoryDatabase.getInstance(getActivity());
    Cursor c;

    // The column order here fixes the getString indexes 0 to 4 below; reordering one without the
    // other mislabels the fields.
    c = database.queryHistory(new String[]{"_id", "action_type", "barcode_type", "barcode_text",
            "insdate"}, whereClause, null, null, null,
        "_id DESC");
    while (c.moveToNext()) {
      String rowId = c.getString(0);
      String type = c.getString(1);
      String barcodeType = c.getString(2);
      String content = c.getString(3);
      String insDate = c.getString(4);

      // Pick the list icon from the kind of content
      int iconId = R.drawable.ic_barcode_black_24dp;
      if (content.indexOf("http://") >= 0 || content.indexOf("https://") >= 0) {
        iconId = R.drawable.ic_link_black_24dp;
      } else if (content.indexOf("WIFI:") >= 0 || content.indexOf("wifi:") >= 0) {
        iconId = R.drawable.ic_wifi_black_24dp;
      } else if (content.indexOf("GEO:") >= 0 || content.indexOf("geo:") >= 0) {
        iconId = R.drawable.ic_location_on_black_24dp;
      } else if (content.indexOf("MECARD:") >= 0 || content.indexOf("mecard:") >= 0) {
        iconId = R.drawable.ic_contacts_black_24dp;
      }

      // A MEMO action overrides any icon chosen from the content.
      if ("MEMO".equals(type)) {
        iconId = R.drawable.ic_mode_edit_black_24dp;
      }

      ScanHistoryItem scanHistoryItem = new ScanHistoryItem();
      scanHistoryItem.setBarcodeType(barcodeType);
      scanHistoryItem.setContent(content);
      scanHistoryItem.setDate(insDate);
      scanHistoryItem.setRowId(rowId);
      scanHistoryItem.setIcon(ContextCompat.getDrawable(getActivity(), iconId));

      scanHistoryList.add(scanHistoryItem);
    }
    c.close();

    adapter = new ScanHistoryAdapter(scanHistoryList);
    recyclerView.setAdapter(adapter);

    // The listener is stored statically in ScanHistoryAdapter, so it is re-set after each rebuild
    // and is shared by every adapter instance.
    adapter.setOnItemClickListener(new ScanHistoryAdapter.OnItemClickListener() {

      @Override
      public void onItemClick(View itemView, final int position) {

        // Row values are read from the bound views rather than from scanHistoryList by position;
        // the index view carries the database row id.
        TextView textViewTitle = itemView.findViewById(R.id.scanTitle);
        TextView textViewContent = itemView.findViewById(R.id.scanContent);
        TextView textViewIdx = itemView.findViewById(R.id.scanIdx);

        final String barcodeType = textViewTitle.getText().toString();
        final String content = textViewContent.getText().toString();
        final String rowId = textViewIdx.getText().toString();

        // Array positions must match the switch cases 0 to 6; inserting an entry shifts every
        // action after it.
        final String[] items = new String[]{
            getString(R.string.button_home_show_content),
            getString(R.string.menu_barcode),
            getString(R.string.button_home_clipboard),
            getString(R.string.button_home_weblink),
            getString(R.string.button_home_share),
            getString(R.string.menu_edit),
            getString(R.string.menu_delete)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("[ " + content + " ]");
        builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                openWebView(content, barcodeType);
                break;
              case 1:
                openBarcodeDetail(content, barcodeType);
                break;
              case 2:
                copyToClipboard(content);
                break;
              case 3:
                openWebLink(content);
                break;
              case 4:
                shareText(content);
                break;
              case 5:
                openEditor(rowId);
                break;
              case 6:
                confirmDelete(rowId);
                break;
              default:
                break;
            }
          }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });

    // When notify is false the adapter is told its data changed; every caller in this file passes
    // false.
    if (!notify) {
      adapter.notifyDataSetChanged();
    }
  }

  // Maps the activity's current filter to an SQL selection
  private String buildWhereClause() {

    // The cast requires the host to be MainActivity. A null or unknown filter matches no branch
    // and yields an empty selection.
    String sWhere = "";

    String filter = ((MainActivity) getActivity()).getCurrentFilter();

    if ("weblink".equals(filter)) {
      // The 'http%' prefix covers both http: and https: links.
      sWhere += "barcode_text LIKE 'http%'";
    } else if ("location".equals(filter)) {
      sWhere += "(barcode_text LIKE 'geo:%') OR (barcode_text LIKE 'GEO:%')";
    } else if ("contact".equals(filter)) {
      sWhere += "(barcode_text LIKE 'mecard:%') OR (barcode_text LIKE 'MECARD:%')";
    } else if ("wifi".equals(filter)) {
      sWhere += "(barcode_text LIKE 'wifi:%') OR (barcode_text LIKE 'WIFI:%')";
    } else if ("product".equals(filter)) {
      // Complement of the other filters: no memos and none of their prefixes. The wifi patterns
      // here have no colon, so 'wifi%' excludes more than the wifi filter selects.
      sWhere +=
          "(action_type != 'MEMO') AND (barcode_text NOT LIKE 'http%') AND (barcode_text NOT LIKE 'geo:%') AND (barcode_text NOT LIKE 'GEO:%') AND (barcode_text NOT LIKE 'mecard:%') AND (barcode_text NOT LIKE 'MECARD:%') AND (barcode_text NOT LIKE 'wifi%') AND (barcode_text NOT LIKE 'WIFI%') ";
    } else if ("memo".equals(filter)) {
      sWhere += "action_type = 'MEMO'";
    }

    return sWhere;
  }

  /**
   * Stops the swipe spinner after the synchronous reload completes.
   */
  private void refreshList() {
    loadList(whereClause, false);
    refreshLayout.setRefreshing(false);
  }

  /**
   * The content is parsed as a URI whatever it holds; if no activity resolves it, a Snackbar on
   * this fragment's view reports it instead of showing the chooser.
   */
  private void openWebLink(String url) {

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));

    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(Intent.createChooser(intent, getString(R.string.button_home_weblink)));
    } else {
      Snackbar.make(getView(), getString(R.string.msg_no_run_app), Snackbar.LENGTH_LONG)
          .setAction("Action", null).show();
    }
  }

  /**
   * Sends the fixed action "SHOW" with the content and type; SINGLE_TOP with CLEAR_TOP reuses an
   * existing WebViewActivity on the back stack, and the slide animation applies to this
   * transition.
   */
  private void openWebView(final String content, String barcodeType) {

    Intent intent = new Intent(getActivity(), WebViewActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("action_type", "SHOW");
    intent.putExtra("barcode_text", content);
    intent.putExtra("barcode_type", barcodeType);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
  }

  /**
   * If no app handles ACTION_SEND for text/plain, nothing happens and no message is shown.
   */
  private void shareText(String content) {

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, content);

    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(Intent.createChooser(intent, getString(R.string.button_home_share)));
    }
  }

  private void openBarcodeDetail(String content, String barcodeType) {

    Intent intent = new Intent(getActivity(), ShowBarcodeActivity.class);
    intent.putExtra("barcode_text", content);
    intent.putExtra("barcode_type", barcodeType);
    startActivity(intent);
  }

  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container.
    rootView = inflater.inflate(
        R.layout.fragment_scan_history, container, false);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);

    recyclerView = rootView.findViewById(R.id.scanHistoryList);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

    // Computed only when the view is created; a filter change in MainActivity takes effect on the
    // next view creation.
    whereClause = buildWhereClause();

    refreshLayout = rootView.findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(
        () -> refreshList()
    );

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    // Clears items other menu owners added before inflating this fragment's own menu.
    menu.clear();

    inflater.inflate(R.menu.bottom_appbar_right, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Both handled items still fall through to super, whose result is returned, so the selection
    // is not reported as consumed here.
    switch (item.getItemId()) {
      case R.id.action_delete_all:
        confirmDeleteAll();
        break;
      case R.id.action_refresh:
        loadList(whereClause, false);
        Toast.makeText(getActivity(), getString(R.string.msg_refresh_list),
            Toast.LENGTH_LONG).show();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {

    super.onResume();
    // Reloads on every resume, which picks up edits made in EditContentActivity and ensures
    // database is assigned before any menu action.
    reloadList();
  }

  @Override
  public void onStart() {
    // Only delegates; loading happens in onResume.
    super.onStart();
  }

  /**
   * Public entry point that reloads with the stored selection.
   */
  public void reloadList() {
    loadList(whereClause, false);
  }
}
