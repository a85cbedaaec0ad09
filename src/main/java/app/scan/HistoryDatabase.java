/*
 * Process-wide SQLite helper for Traceability.db, holding the single scanhistory table that both
 * fragments use for scanned codes and memos. Callers obtain it through getInstance and then use
 * execute, deleteRows and queryHistory, each of which opens the writable or readable database on
 * demand.
 */
package app.scan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabase extends SQLiteOpenHelper {

    private static HistoryDatabase instance = null;

    public static HistoryDatabase getInstance(Context context) {

        // Created once, on the first call, with that caller's context; later calls return the same
        // instance whatever context they pass.
        if (instance == null)
            instance = new HistoryDatabase(context, "Traceability.db", null, 2);
        return instance;
    }

    Context context;

    private HistoryDatabase( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;

    }

    public String getTableName() { return "scanhistory"; }

    @Override
    public void onCreate(SQLiteDatabase db) { // SQLite 데이터베이스 생성
        String sql = "CREATE TABLE IF NOT EXISTS scanhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, action_type text, category text, barcode_type text, barcode_text text, barcode_title text, insdate timestamp ); ";
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // SQLite 데이터베이스 변경시
        // 테이블 삭제 후 재성성
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS scanhistory");
            onCreate(db);
        }
    }

    public void execute(String sql){
        this.getWritableDatabase().execSQL(sql);
    }

    public int deleteRows(String whereClause, String[] whereArgs ) {
        // Returns the number of rows deleted; a null whereClause deletes every row.
        return this.getWritableDatabase().delete("scanhistory", whereClause, whereArgs );
    }

    public Cursor queryHistory(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        return this.getReadableDatabase().query("scanhistory", columns, selection, selectionArgs, groupBy, having, orderBy );
    }


}
