/*
 * Lets the user change the barcode text of one scanhistory row. onCreate looks the row up by the
 * id passed in the "idx" extra and puts its text in the editor. The save button writes the edited
 * text back with a fresh timestamp and closes the screen.
 */
package com.alnoria.android.traceability;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.scan.HistoryDatabase;

public class EditContentActivity extends AppCompatActivity {

  private HistoryDatabase historyDb = null;

  String contentId;
  String originalContent;


  /**
   * Builds a literal UPDATE keyed on contentId. insdate is reset with SQLite's datetime(), which
   * gives the current UTC time, so the row is dated to its last edit.
   */
  private void updateContent(AppCompatEditText editContent, View v)
  {

    // single quotes are doubled so the text stays inside the SQL string literal
    String sql = "UPDATE scanhistory SET insdate=datetime(), barcode_text='" + String.valueOf(editContent.getText()).replace("'", "''") + "' WHERE _id='" + String.valueOf(contentId).replace("'", "''") + "' ";

    historyDb.execute(sql);
    // Closing returns to whichever screen opened the editor.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_content);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(R.string.title_edit_content);

    historyDb = HistoryDatabase.getInstance(this);


    AppCompatEditText editContent = findViewById(R.id.edit_content);

    Intent intent = getIntent();
    if (intent != null) {
      contentId = intent.getStringExtra("idx");

      if (!"".equals(contentId)) {

        Cursor cursor;
        String[] columns = {
                "_id",
                "action_type",
                "barcode_type",
                "barcode_text",
                "insdate"
        };

        // Quotes are doubled the same way as in updateContent, so it's becomes it''s and the id
        // stays one literal.
        String where = "_id='" + String.valueOf(contentId).replace("'", "''") + "'";

        String orderby = null;

        cursor = historyDb.queryHistory(columns, where, null, null, null, orderby);
        // Moves onto the first matching row before any column is read.
        cursor.moveToNext();

        // Index 3 is barcode_text in the columns array above.
        originalContent  = cursor.getString(3);
        cursor.close();

        editContent.setText(originalContent);
      }
    }

      AppCompatButton btnSave = findViewById(R.id.btn_save);
      // The lambda captures editContent, so saving reads whatever is in the field at click time.
      btnSave.setOnClickListener(v -> updateContent(editContent, v));

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);

  }

}
