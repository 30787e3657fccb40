/*
 * Maps speed_test rows to SpeedTestResult objects through a Room database. The constructor builds
 * reusable statements: an insert, a delete by id, and two single-column updates keyed by id.
 * getSince, getById, getLatest and count are the read queries. Each read acquires a pooled
 * RoomSQLiteQuery, binds its arguments, copies every column of the cursor into new SpeedTestResult
 * objects, and then closes the cursor and releases the statement in a finally block, so the pooled
 * query goes back even when reading throws.
 */
package app.storage2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.SpeedTestResult;

import java.util.List;

public final class SpeedTestDaoImpl implements SpeedTestDao {
    /**
     * All the adapters, shared statements and read queries below run against this database.
     */
    public final RoomDatabase database;

    /**
     * Binds fifteen values from a SpeedTestResult in the same order as the column list of its
     * INSERT, id first and app_performance last.
     */
    public final EntityInsertionAdapter insertAdapter;

    /**
     * Deletes the row whose id matches the entity's id. Every other field of the entity is
     * ignored.
     */
    public final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * A reusable compiled UPDATE with two placeholders. The new name goes at index 1 and the row
     * id at index 2, and callers must bind them in that order.
     */
    public final SharedSQLiteStatement updateNameQuery;

    /**
     * The same as updateNameQuery, but it sets app_performance. Index 1 is the new value and index
     * 2 is the id.
     */
    public final SharedSQLiteStatement updatePerformanceQuery;

    public SpeedTestDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SpeedTestResult>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity with no id set lets the
                // database supply one, provided the id column generates keys. Any nonzero id is
                // inserted as given. OR ABORT makes a constraint conflict, such as an id that is
                // already taken, fail the statement.
                return "INSERT OR ABORT INTO `speed_test`(`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SpeedTestResult entity) {
                // The id is bound as is; the SQL maps 0 to NULL, as explained above.
                statement.bindLong(1, entity.id);
                // Nullable strings bind SQL NULL when they are null. The primitive fields (time,
                // coordinates, connection type, latency and speeds) are always bound as values and
                // never as NULL.
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                statement.bindLong(3, entity.time);
                // Latitude and longitude go to placeholders 4 and 5 as doubles. Reordering the
                // INSERT columns would require renumbering every bind call.
                statement.bindDouble(4, entity.latitude);
                statement.bindDouble(5, entity.longitude);
                statement.bindLong(6, entity.connectionType);
                if (entity.networkNameSim == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.networkNameSim);
                }
                if (entity.networkName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.networkName);
                }
                statement.bindLong(9, entity.latency);
                statement.bindLong(10, entity.downloadSpeed);
                statement.bindLong(11, entity.uploadSpeed);
                if (entity.publicIp == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.publicIp);
                }
                if (entity.internalIp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.internalIp);
                }
                if (entity.ssid == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.ssid);
                }
                // Placeholder 15 is the last one. Adding a column means extending both the query
                // text and this numbering.
                if (entity.appPerformance == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.appPerformance);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SpeedTestResult>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `speed_test` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SpeedTestResult entity) {
                // Binds only the id, which fills the single placeholder of the DELETE.
                statement.bindLong(1, entity.id);
            }
        };
        this.updateNameQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The WHERE clause matches one id, so at most one row changes when id is unique.
                final String _query = "UPDATE speed_test SET name= ? WHERE id= ?";
                return _query;
            }
        };
        this.updatePerformanceQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Like updateNameQuery, but it touches only app_performance.
                final String _query = "UPDATE speed_test SET app_performance= ? WHERE id= ?";
                return _query;
            }
        };
    }

    /**
     * Returns the rows whose time is strictly greater than since, highest id first. For example,
     * with since = 1000 a row with time 1000 is excluded and a row with time 1001 is kept. If
     * nothing matches, the list is empty.
     */
    public List<SpeedTestResult> getSince(long since) {
        final String _sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
        // The argument count of 1 matches the single placeholder; acquire takes a pooled query
        // that release hands back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, since);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are resolved once, before the loop, and reused for every row. A
            // column missing from the result throws here.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
            final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
            final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
            final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
            final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
            final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
            final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
            final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
            // The list is presized to the cursor's row count, so it does not grow while rows are
            // added.
            final List<SpeedTestResult> _result = new java.util.ArrayList<SpeedTestResult>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in order. On
            // an empty result it returns false at once.
            while(_cursor.moveToNext()) {
                final SpeedTestResult _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final int _tmpConnection_type;
                _tmpConnection_type = _cursor.getInt(_cursorIndexOfConnectionType);
                final String _tmpNetwork_name_sim;
                _tmpNetwork_name_sim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                final String _tmpNetwork_name;
                _tmpNetwork_name = _cursor.getString(_cursorIndexOfNetworkName);
                final long _tmpLatency;
                _tmpLatency = _cursor.getLong(_cursorIndexOfLatency);
                final long _tmpDownload_speed;
                _tmpDownload_speed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                final long _tmpUpload_speed;
                _tmpUpload_speed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                final String _tmpPublic_ip;
                _tmpPublic_ip = _cursor.getString(_cursorIndexOfPublicIp);
                final String _tmpInternal_ip;
                _tmpInternal_ip = _cursor.getString(_cursorIndexOfInternalIp);
                final String _tmpSsid;
                _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
                final String _tmpApp_performance;
                _tmpApp_performance = _cursor.getString(_cursorIndexOfAppPerformance);
                // Each row becomes a new SpeedTestResult built with the no-argument constructor,
                // and its public fields are assigned directly from the values read above.
                _item = new SpeedTestResult();
                _item.id = _tmpId;
                _item.name = _tmpName;
                _item.time = _tmpTime;
                _item.latitude = _tmpLatitude;
                _item.longitude = _tmpLongitude;
                _item.connectionType = _tmpConnection_type;
                _item.networkNameSim = _tmpNetwork_name_sim;
                _item.networkName = _tmpNetwork_name;
                _item.latency = _tmpLatency;
                _item.downloadSpeed = _tmpDownload_speed;
                _item.uploadSpeed = _tmpUpload_speed;
                _item.publicIp = _tmpPublic_ip;
                _item.internalIp = _tmpInternal_ip;
                _item.ssid = _tmpSsid;
                _item.appPerformance = _tmpApp_performance;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, whether the loop finished or
            // threw.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * IN with a single bound value behaves like id = ?, so this yields the row with that id, or
     * null if there is none.
     */
    public SpeedTestResult getById(long id) {
        final String _sql = "SELECT * FROM speed_test WHERE id IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
            final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
            final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
            final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
            final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
            final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
            final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
            final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
            final SpeedTestResult _result;
            // moveToFirst returns false when no row matched, and that path returns null. Only the
            // first row is read.
            if(_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final int _tmpConnection_type;
                _tmpConnection_type = _cursor.getInt(_cursorIndexOfConnectionType);
                final String _tmpNetwork_name_sim;
                _tmpNetwork_name_sim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                final String _tmpNetwork_name;
                _tmpNetwork_name = _cursor.getString(_cursorIndexOfNetworkName);
                final long _tmpLatency;
                _tmpLatency = _cursor.getLong(_cursorIndexOfLatency);
                final long _tmpDownload_speed;
                _tmpDownload_speed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                final long _tmpUpload_speed;
                _tmpUpload_speed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                final String _tmpPublic_ip;
                _tmpPublic_ip = _cursor.getString(_cursorIndexOfPublicIp);
                final String _tmpInternal_ip;
                _tmpInternal_ip = _cursor.getString(_cursorIndexOfInternalIp);
                final String _tmpSsid;
                _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
                final String _tmpApp_performance;
                _tmpApp_performance = _cursor.getString(_cursorIndexOfAppPerformance);
                _result = new SpeedTestResult();
                _result.id = _tmpId;
                _result.name = _tmpName;
                _result.time = _tmpTime;
                _result.latitude = _tmpLatitude;
                _result.longitude = _tmpLongitude;
                _result.connectionType = _tmpConnection_type;
                _result.networkNameSim = _tmpNetwork_name_sim;
                _result.networkName = _tmpNetwork_name;
                _result.latency = _tmpLatency;
                _result.downloadSpeed = _tmpDownload_speed;
                _result.uploadSpeed = _tmpUpload_speed;
                _result.publicIp = _tmpPublic_ip;
                _result.internalIp = _tmpInternal_ip;
                _result.ssid = _tmpSsid;
                _result.appPerformance = _tmpApp_performance;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the largest id, not the largest time. On an empty table max(id) is
     * NULL, and id = NULL matches nothing, so the result is null.
     */
    public SpeedTestResult getLatest() {
        final String _sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
        // The argument count is 0 because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
            final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
            final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
            final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
            final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
            final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
            final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
            final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
            final SpeedTestResult _result;
            if(_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final int _tmpConnection_type;
                _tmpConnection_type = _cursor.getInt(_cursorIndexOfConnectionType);
                final String _tmpNetwork_name_sim;
                _tmpNetwork_name_sim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                final String _tmpNetwork_name;
                _tmpNetwork_name = _cursor.getString(_cursorIndexOfNetworkName);
                final long _tmpLatency;
                _tmpLatency = _cursor.getLong(_cursorIndexOfLatency);
                final long _tmpDownload_speed;
                _tmpDownload_speed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                final long _tmpUpload_speed;
                _tmpUpload_speed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                final String _tmpPublic_ip;
                _tmpPublic_ip = _cursor.getString(_cursorIndexOfPublicIp);
                final String _tmpInternal_ip;
                _tmpInternal_ip = _cursor.getString(_cursorIndexOfInternalIp);
                final String _tmpSsid;
                _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
                final String _tmpApp_performance;
                _tmpApp_performance = _cursor.getString(_cursorIndexOfAppPerformance);
                _result = new SpeedTestResult();
                _result.id = _tmpId;
                _result.name = _tmpName;
                _result.time = _tmpTime;
                _result.latitude = _tmpLatitude;
                _result.longitude = _tmpLongitude;
                _result.connectionType = _tmpConnection_type;
                _result.networkNameSim = _tmpNetwork_name_sim;
                _result.networkName = _tmpNetwork_name;
                _result.latency = _tmpLatency;
                _result.downloadSpeed = _tmpDownload_speed;
                _result.uploadSpeed = _tmpUpload_speed;
                _result.publicIp = _tmpPublic_ip;
                _result.internalIp = _tmpInternal_ip;
                _result.ssid = _tmpSsid;
                _result.appPerformance = _tmpApp_performance;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the number of rows in speed_test. count(*) yields exactly one row even for an empty
     * table, giving 0.
     */
    public long count() {
        final String _sql = "SELECT count(*) FROM speed_test";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                // Column 0 is the only column, the count itself.
                _result = _cursor.getLong(0);
            } else {
                // The fallback when the cursor has no row.
                _result = 0L;
            }
            return _result;
        } finally {
            // Same cleanup as the other reads: close the cursor, then release the pooled
            // statement.
            _cursor.close();
            _statement.release();
        }
    }
}
