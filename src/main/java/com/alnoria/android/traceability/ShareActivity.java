/*
 * Takes plain text shared from other apps with ACTION_SEND and stores it in scanhistory as a MEMO
 * entry, replacing any older row with the same text, then closes at once.
 */
package com.alnoria.android.traceability;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.scan.HistoryDatabase;

public class ShareActivity extends Activity {

    private HistoryDatabase historyDb = null;


    /**
     * Deletes rows whose barcode_text equals the text, then inserts a fresh MEMO row stamped with
     * datetime() and with memoType as barcode_type. Any exception is printed and swallowed, and 1
     * is returned whatever happened.
     */
    public int saveMemo(String barcodeText, String memoType) {
        try {

            historyDb = HistoryDatabase.getInstance(this.getApplicationContext());

            // single quotes are doubled so the text stays inside the SQL string literal
            String safeText = String.valueOf(barcodeText).replace("'", "''");

            historyDb.deleteRows("barcode_text='" + safeText + "' ", null);

            String insertCommand = "INSERT INTO scanhistory(_id,action_type,category,barcode_type,barcode_text,barcode_title,insdate) VALUES (null,'MEMO',null,'" + memoType + "','" + safeText + "',null,datetime()) ";
            historyDb.execute(insertCommand);

            Toast toast = Toast.makeText(getApplicationContext(), "" + this.getString(R.string.app_name) + " - " + getString(R.string.msg_save), Toast.LENGTH_LONG);

            toast.show();

        } catch (Exception baseEx) {
            baseEx.printStackTrace();
        }


        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();

        if (intent != null) {
            // Only text/plain shares are saved; the text comes from EXTRA_TEXT, and a null text is
            // skipped.
            if (intent.getAction().equals(Intent.ACTION_SEND) && intent.getType().equals("text/plain")) {
                String barcodeText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (barcodeText != null) saveMemo(barcodeText, getString(R.string.title_direct_memo));
            }
        }


        // finish runs on every path, so no screen stays open after the save.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

    }
}
