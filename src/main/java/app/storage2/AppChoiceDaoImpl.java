/*
 * Reads and writes app_choice rows, each a name and a position, through a Room database. The
 * constructor builds an insert adapter that upserts one AppChoice, and findByName looks up a
 * single row by its name, returning null when nothing matches.
 */
package app.storage2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.AppChoice;

public final class AppChoiceDaoImpl implements AppChoiceDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public AppChoiceDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means that inserting a name that already exists replaces that row, so
        // a second insert of the same name only updates its position.
        this.insertAdapter = new EntityInsertionAdapter<AppChoice>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `app_choice`(`name`,`position`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppChoice entity) {
                // Placeholders are 1-based: index 1 is name and index 2 is position. A null name
                // binds SQL NULL.
                if (entity.name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.name);
                }
                statement.bindLong(2, entity.position);
            }
        };
        new EntityDeletionOrUpdateAdapter<AppChoice>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `app_choice` WHERE `name` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppChoice entity) {
                if (entity.name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.name);
                }
            }
        };
    }

    /**
     * Returns the first row whose name equals the argument, or null if none does. The cursor is
     * closed and the pooled statement released in finally, even when reading throws.
     */
    public AppChoice findByName(String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are looked up by name, so a missing column throws instead of reading
            // the wrong field.
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final AppChoice _result;
            if(_cursor.moveToFirst()) {
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _result = new AppChoice(_tmpName,_tmpPosition);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
