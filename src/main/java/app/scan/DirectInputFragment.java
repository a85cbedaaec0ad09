/*
 * Screen with two text fields. The code field is trimmed and, if not empty, handed to
 * WebViewActivity with action SHOW. The memo field is saved into the shared scanhistory table as a
 * row with action_type MEMO. onCreateView must run first, because it inflates rootView and fetches
 * the HistoryDatabase singleton and the keyboard service that the button handlers, saveMemo and
 * onPause depend on. After either button succeeds, the keyboard is hidden and that field is
 * cleared, so the next entry starts empty.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.alnoria.android.traceability.R;
import com.alnoria.android.traceability.WebViewActivity;

public class DirectInputFragment extends Fragment {

    public DirectInputFragment() {
        // Required empty public constructor
    }

    /**
     * Inflated layout that both input getters read their fields from, so they only work after
     * onCreateView has run.
     */
    private View rootView ;
    /**
     * Set in onCreateView and must be set before saveMemo runs, since saveMemo calls it directly.
     */
    private HistoryDatabase database = null;
    InputMethodManager inputMethodManager;


    /** 입력한 코드 값 가져오기
     * @return
     */
    private String getInputCode()
    {
        String input_barcode = "";

        EditText editText = rootView.findViewById(R.id.edit_input_code);
        input_barcode = editText.getText().toString();

        // Trimming turns whitespace-only input into an empty string, which the click handler
        // treats as nothing entered.
        input_barcode = input_barcode.trim();

        return input_barcode;
    }

    /** 입력된 메모 내용 가져오기
     * @return
     */
    private String getMemoText()
    {
        String input_memo = "";

        EditText editText = rootView.findViewById(R.id.edit_input_memo);
        input_memo = editText.getText().toString();

        input_memo = input_memo.trim();

        return input_memo;
    }

    /** 메모 저장
     * @return
     */
    private int saveMemo( String content ) {
        // Returns the number of rows removed by the delete, not anything from the insert; e.g.
        // saving a text already stored twice returns 2, and a new text returns 0.
        int result = 1;

        String title = this.getString( R.string.title_direct_memo );

        // SQL 문자열 안의 작은따옴표 처리
        String escaped = content.replace("'", "''");

        // 동일한 내용 삭제
        String deleteWhere = "barcode_text='" + escaped + "' ";
        // Deletes every row whose barcode_text equals the memo, whether memo or scan, so re-saving
        // the same text leaves only the new row at the top of the newest-first history.
        result = database.deleteRows(deleteWhere, null);

        // The doubled single quotes (it's becomes it''s) keep the literal intact inside the SQL.
        // _id is null so SQLite assigns the next id, and datetime() stores the current UTC time.
        String sql = "INSERT INTO scanhistory(_id,action_type,category,barcode_type,barcode_text,barcode_title,insdate) VALUES (null,'MEMO',null,'" + title + "','" + escaped + "',null,datetime()) ";
        database.execute(sql);

        return result;
    }

    /** 바코드 정보 화면 열기
     * @param barcode_text
     * @param barcode_type
     */
    private void openWebView( String barcode_text, String barcode_type )
    {

        // 정보 보기 화면으로
        Intent intent = new Intent( getActivity(), WebViewActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing WebViewActivity in the task to the
        // front with the new extras, rather than stacking a second copy.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags( flags );

        intent.putExtra("action_type", "SHOW");
        intent.putExtra("barcode_text", barcode_text);
        intent.putExtra("barcode_type", barcode_type);

        startActivity( intent );

        // Replaces the default transition with a slide; it follows startActivity so that it
        // applies to this launch.
        getActivity().overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_direct_input, container, false);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);

        // The application context is passed because the singleton keeps the context of whichever
        // caller creates it first.
        this.database = HistoryDatabase.getInstance( getActivity().getApplicationContext() );

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 검색 버튼
        rootView.findViewById( R.id.btn_direct_search ).setOnClickListener(  new View.OnClickListener(){
            public void onClick( View view ) {

                String input_code = getInputCode();

                Activity activity = getActivity();
                // The field is looked up through the activity rather than rootView; only its
                // window token and its contents are used below.
                EditText editText = activity.findViewById( R.id.edit_input_code );

                // getInputCode has already trimmed the input, so blank or spaces-only input shows
                // the no-entry message and nothing is opened.
                if ( "".equals( input_code ) )
                {
                    Snackbar.make(getView(),
                            getString( R.string.msg_no_enter ), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                }
                else
                {

                    // 소프트 키보드 닫기
                    inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0);

                    // 코드 정보 보여줄 화면 열기
                    openWebView( input_code, getString( R.string.title_direct_search ) );

                    // Resets the field for the next code once the info screen has been launched.
                    editText.clearFocus();
                    editText.setText("");

                }
            }
        }  );

        // 메모 저장 버튼
        rootView.findViewById( R.id.btn_direct_memo ).setOnClickListener(  new View.OnClickListener(){
            public void onClick( View view ) {

                String memo_text = getMemoText();

                Activity activity = getActivity();
                EditText editText = activity.findViewById( R.id.edit_input_memo );

                if ( "".equals( memo_text ) )
                {
                    Snackbar.make(getView(),
                            getString( R.string.msg_no_enter ), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                }
                else
                {

                    // 메모 저장
                    saveMemo( memo_text );

                    // The confirmation is shown after saveMemo returns; its delete count is not
                    // used here.
                    Snackbar.make(getView(),
                            getString( R.string.msg_save ), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();


                    // 소프트 키보드 닫기
                    inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0);

                    editText.clearFocus();
                    editText.setText("");

                }
            }
        }  );


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already added by the host or another fragment, so only this fragment's
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.bottom_appbar_right, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onPause() {
        super.onPause();

        // 소프트 키보드 닫기
        Activity activity = getActivity();
        // Hides the keyboard whenever the screen is left, using the code field's window token.
        EditText editText = activity.findViewById( R.id.edit_input_code );
        inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
