/*
 * Moves the saved app choices from the app_choice_cache database into Room's app_choice table
 * during a schema migration. It creates the table, reads the names through AppChoiceCacheHelper,
 * inserts each non-empty name with its list index as position, and then deletes the old database
 * file.
 */
package app.storage2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

public class AppChoiceMigration extends Migration {
    public final Context context;
    public AppChoiceCacheHelper cacheHelper;

    public AppChoiceMigration(Context context, int startVersion, int endVersion,
                              AppChoiceCacheHelper cacheHelper) {
        super(startVersion, endVersion);
        this.context = context;
        this.cacheHelper = cacheHelper;
    }


    @Override
    public void migrate(SupportSQLiteDatabase database) {
        Log.d("AppChoiceMigration", "migrate() called with: database = [" + database + "]");
        // create table
        String sql = "CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL," +
                " 'position' INTEGER NOT NULL)";
        // CREATE TABLE IF NOT EXISTS lets this run even if the table is already there. Because
        // name is the primary key and NOT NULL, each name may appear only once.
        database.execSQL(sql);

        // insert data from cacheHelper if any
        List<String> data = cacheHelper.getChoices();
        Log.d("AppChoiceMigration", "migrate() called with: AppChoice list  [" + data + "]");

        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                String name = data.get(i);
                if (!TextUtils.isEmpty(name)) {
                    sql = "INSERT INTO app_choice (name, position) VALUES (?, ?)";
                    // The position is the list index, counting skipped empty names. For example
                    // ["a", "", "b"] stores a at 0 and b at 2. A plain INSERT throws if the cache
                    // holds the same name twice, since name is the primary key.
                    database.execSQL(sql, new Object[]{name, i});
                }
            }
        }

        // delete old
        context.deleteDatabase("app_choice_cache");
    }
}
