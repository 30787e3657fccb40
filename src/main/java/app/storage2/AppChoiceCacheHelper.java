/*
 * Opens a SQLite database file named app_choice_cache that holds one two-column table, and reads
 * the stored names back sorted by KEY_ORDER; AppChoiceMigration reads it through getChoices before
 * deleting the file.
 */
package app.storage2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.CommonUtilsKt;

import java.util.ArrayList;
import java.util.List;

public class AppChoiceCacheHelper extends SQLiteOpenHelper {
    private final static int VERSION = 2;
    private final static String TABLE_NAME = "app_choice_cache";
    private final static String KEY_NAME = "KEY_NAME";
    private final static String KEY_ORDER = "KEY_ORDER";

    public AppChoiceCacheHelper(Context context) {
        // The table name doubles as the database file name, which is the name the migration later
        // passes to deleteDatabase.
        super(context, TABLE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Columns are declared without types, so SQLite keeps whatever values were written.
        String createSql = "create table " + TABLE_NAME + " " +
                "(" + KEY_NAME + "," + KEY_ORDER + ")";
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // no update
    }

    /**
     * Any exception is logged and the names read so far are returned, so a failure partway gives a
     * shorter list rather than an error.
     */
    public List<String> getChoices() {
        List<String> data = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select * from " + TABLE_NAME + " order by " + KEY_ORDER + " ";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String value = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                data.add(value);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            CommonUtilsKt.logExceptionWithTag("AppChoiceCache", e);
        } finally {
            if (cursor != null)
                cursor.close();
            // The database is closed after every call.
            db.close();
        }
        return data;
    }


}
