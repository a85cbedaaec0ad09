/*
 * Shows the scanhistory rows as a newest-first list, each row with an icon chosen from its
 * content, and opens an action dialog when a row is tapped. loadHistory builds a fresh
 * ScanHistoryAdapter on every call, attaches the click listener and sets the adapter on the
 * RecyclerView, so onCreateView must set up recyclerView before the first load. Dialog actions
 * launch other screens or apps, copy to the clipboard, or delete the row and reload with
 * currentFilter. refresh lets outside code reload in the same way.
 */
package app.scan;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.snackbar.Snackbar;
import com.alnoria.android.traceability.R;
import com.alnoria.android.traceability.ShowBarcodeActivity;
import com.alnoria.android.traceability.WebViewActivity;

import java.util.ArrayList;

public class ScanHistoryFragment extends Fragment {

    /**
     * Assigned on every loadHistory call; deleteItem relies on it, which holds because a row can
     * only be tapped after a load.
     */
    public HistoryDatabase database = null;
    private RecyclerView recyclerView;
    private ScanHistoryAdapter adapter;
    /**
     * Where clause reused by deleteItem and refresh; onCreateView sets it to empty, which means
     * all rows.
     */
    private String currentFilter = "";
    private View rootView;

    public ScanHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * sWhere is passed as the raw selection, so an empty value returns every row; isInit is true
     * only for the first load from onCreateView.
     */
    private void loadHistory(String sWhere, boolean isInit) {

        ArrayList<ScanHistoryItem> items = new ArrayList<>();

        this.database = HistoryDatabase.getInstance(getActivity());

        String[] columns = {"_id", "action_type", "barcode_type", "barcode_text", "insdate"};
        String selection = sWhere;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "_id DESC";

        // The cursor columns are read by position below, so their order must match the columns
        // array: 0 _id, 1 action_type, 2 barcode_type, 3 barcode_text, 4 insdate.
        Cursor cursor = this.database.queryHistory(columns, selection, selectionArgs, groupBy, having, orderBy);

        while (cursor.moveToNext()) {
            String field_id = cursor.getString(0);
            String field_action_type = cursor.getString(1);
            String field_barcode_type = cursor.getString(2);
            String field_barcode_text = cursor.getString(3);
            String field_insdate = cursor.getString(4);

            // 내용 종류에 따라 아이콘 선택
            int icon_resource_id = R.drawable.ic_barcode_black_24dp;
            if (field_barcode_text.indexOf("http://") >= 0 || field_barcode_text.indexOf("https://") >= 0) {
                icon_resource_id = R.drawable.ic_link_black_24dp;
            } else if (field_barcode_text.indexOf("WIFI:") >= 0 || field_barcode_text.indexOf("wifi:") >= 0) {
                icon_resource_id = R.drawable.ic_wifi_black_24dp;
            } else if (field_barcode_text.indexOf("GEO:") >= 0 || field_barcode_text.indexOf("geo:") >= 0) {
                icon_resource_id = R.drawable.ic_location_on_black_24dp;
            } else if (field_barcode_text.indexOf("MECARD:") >= 0 || field_barcode_text.indexOf("mecard:") >= 0) {
                icon_resource_id = R.drawable.ic_contacts_black_24dp;
            }

            // Memo rows override the content-based icon, so a memo holding a URL still shows the
            // edit icon.
            if ("MEMO".equals(field_action_type)) {
                icon_resource_id = R.drawable.ic_mode_edit_black_24dp;
            }

            ScanHistoryItem item = new ScanHistoryItem();
            item.setBarcodeType(field_barcode_type);
            item.setContent(field_barcode_text);
            item.setDate(field_insdate);
            item.setRowId(field_id);

            item.setIcon(ContextCompat.getDrawable(getActivity(), icon_resource_id));
            items.add(item);
        }
        // Closed once every row has been copied into items, which is all the adapter needs.
        cursor.close();

        // A new adapter replaces the old one on each load, so the click listener below is attached
        // again every time.
        adapter = new ScanHistoryAdapter(items);
        recyclerView.setAdapter(adapter);

        // 아이템 클릭 이벤트
        adapter.setOnItemClickListener(new ScanHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // 아이템 상세 화면 등 클릭 이벤트 처리
                TextView tv_title = v.findViewById(R.id.scanTitle);
                // The dialog works from the text shown in the tapped row's views rather than the
                // items list, so scanTitle, scanContent and scanIdx must carry the type, content
                // and row id.
                TextView tv_content = v.findViewById(R.id.scanContent);
                TextView tv_rowid = v.findViewById(R.id.scanIdx);

                String barcodeType = tv_title.getText().toString();
                String barcodeText = tv_content.getText().toString();
                String rowId = tv_rowid.getText().toString();

                String[] selectList = {
                        getString(R.string.button_home_show_content),
                        getString(R.string.button_home_weblink),
                        getString(R.string.button_home_share),
                        getString(R.string.button_home_clipboard),
                        getString(R.string.menu_barcode),
                        getString(R.string.menu_delete),
                };

                AlertDialog.Builder ibuilder = new AlertDialog.Builder(getActivity());
                ibuilder.setTitle("[ " + barcodeText + " ]");
                // which is the index into selectList, so the case numbers must follow that array's
                // order if items are added or reordered.
                ibuilder.setItems(selectList, (dialog, which) -> {
                    switch (which) {
                        case 0: // 내용 보기
                            openWebView(barcodeText, barcodeType);
                            break;
                        case 1: // 웹 링크
                            openLink(barcodeText);
                            break;
                        case 2: // 공유 하기
                            shareText(barcodeText);
                            break;
                        case 3: // 클립보드
                            copyToClipboard(barcodeText);
                            break;
                        case 4: // 바코드 보기
                            openBarcodeDetail(barcodeText, barcodeType);
                            break;
                        case 5: // 삭제하기
                            deleteItem(rowId);
                            break;
                    }
                });
                AlertDialog myAlert = ibuilder.create();
                myAlert.show();
            }
        });

        // 목록 Update
        if (isInit == false) adapter.notifyDataSetChanged();

    }

    /** 항목 삭제
     *
     */
    private void deleteItem( String rowId ) {

        // An empty row id skips both the delete and the reload.
        if ( !"".equals( rowId ) )
        {
            String sExecute = "DELETE FROM " + database.getTableName() + " WHERE _id=" + rowId;
            this.database.execute( sExecute );

            // Reloading with currentFilter rebuilds the adapter, so the removed row disappears and
            // the list keeps its filter.
            loadHistory( currentFilter, false);
        }

    }

    /** 클립보드 복사 하기
     *
     * @param barcodeText
     */
    private void copyToClipboard( String barcodeText ) {

        // Empty text is not copied and no message is shown.
        if ( barcodeText.length() > 0 )
        {

            ClipData clip = ClipData.newPlainText("text", barcodeText );
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
            clipboard.setPrimaryClip(clip);

            Snackbar.make(getView(),
                    getString( R.string.msg_clip_copied ), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show();
        }

    }

    /** 바코드 정보를 새로운 화면을 열어서 확인함
     *
     */
    private void openWebView( String barcodeText, String barcodeType )
    {
        // 정보 보기 화면으로
        Intent intent = new Intent( getActivity(), WebViewActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a WebViewActivity already in the task,
        // clearing the screens above it, instead of stacking another copy.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags( flags );

        intent.putExtra("action_type", "SHOW");
        intent.putExtra("barcode_text", barcodeText);
        intent.putExtra("barcode_type", barcodeType);

        startActivity( intent );

        getActivity().overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /** 바코드 정보 화면 열기
     * @param barcode_text
     * @param barcode_type
     */
    private void openBarcodeDetail( String barcode_text, String barcode_type )
    {

        // 정보 보기 화면으로
        Intent intent = new Intent( getActivity(), ShowBarcodeActivity.class);

        // No flags are set here, so each tap launches a new ShowBarcodeActivity on top.
        intent.putExtra("barcode_text", barcode_text);
        intent.putExtra("barcode_type", barcode_type);

        startActivity( intent );

    }

    /**
     * 입력된 정보 표시
     *
     * @param message
     */
    private void showInfoMessage(String message) {
        TextView textView = rootView.findViewById(R.id.txtInfoMsg);
        textView.setText(message);
    }

    /** 텍스트 공유 하기
     * @param barcode_text
     */
    private void shareText( String barcode_text )
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra( Intent.EXTRA_TEXT, barcode_text );
        // The chooser lets the user pick the receiving app each time, titled with the share button
        // label.
        startActivity(Intent.createChooser( sendIntent, getString( R.string.button_home_share ) ) );
    }

    /** 텍스트를 링크로 보고, 관련된 기기가 있는 경우 (웹브라우저 등) 실행시킴
     * @param barcode_text 텍스트
     */
    private void openLink( String barcode_text ) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Any content, not only links, is parsed as a URI; whether an app can open it is decided
        // by resolveActivity below.
        intent.setData(Uri.parse( barcode_text ));

        // A null result means no installed app handles this URI, so the no-app message is shown
        // instead of launching.
        if (intent.resolveActivity( getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser( intent, getString( R.string.button_home_weblink ) ) );
        } else {
            Snackbar.make( getView(),
                                    getString( R.string.msg_no_run_app ), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_barcode, container, false);

        showInfoMessage( getString( R.string.msg_scan_barcode ) );


        recyclerView = rootView.findViewById(R.id.scanHistoryList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration( getActivity(), DividerItemDecoration.VERTICAL ));
        // Reset before the first load, so that later reloads from refresh and deleteItem use the
        // same unfiltered query.
        currentFilter = "";
        // isInit true skips notifyDataSetChanged, because the adapter has just been set on the
        // view.
        loadHistory("",true);

        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState( savedInstanceState );

    }

    /**
     * 현재 조건으로 목록 다시 불러오기
     */
    public void refresh() {
        // Rebuilds the list with the current filter; onCreateView must have run so that
        // recyclerView exists.
        loadHistory( this.currentFilter, false);
    }

}
