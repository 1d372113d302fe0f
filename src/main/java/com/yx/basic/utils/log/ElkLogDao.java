/*
 * Buffers ElkLog records in a one-table SQLite database, each row holding the creation time and
 * the record as Gson JSON. The helper is opened lazily from the application object on first use,
 * and every public method is synchronized on the class, so inserts, reads and deletes do not
 * interleave with one another. Callers read records oldest-first with query and remove them by id
 * with delete.
 */
package com.yx.basic.utils.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ElkLog records in a local database until LogUploadService sends them.
 */
public final class ElkLogDao {

    private static final String TABLE = "elk_log";
    /**
     * Enforced in insert by id arithmetic rather than by counting rows.
     */
    private static final int MAX_ROWS = 500;
    private static Helper helper;

    private ElkLogDao() {
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "elk_log.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new Helper(BaseApplication.get());
        }
        return helper.getWritableDatabase();
    }

    /** Stores the record and gives its row id (-1 on failure); the oldest rows beyond 500 go. */
    public static synchronized long insert(ElkLog log) {
        ContentValues values = new ContentValues();
        values.put("time", log.getTime());
        values.put("json", SingleManager.getGson().toJson(log));
        SQLiteDatabase db = db();
        long id = db.insert(TABLE, null, values);
        // Keeps only ids above id - 500: inserting id 600 deletes ids up to 100, and since
        // AUTOINCREMENT ids only grow at most 500 rows remain. A failed insert returns -1, and the
        // delete then matches nothing.
        db.delete(TABLE, "id <= ?", new String[]{String.valueOf(id - MAX_ROWS)});
        return id;
    }

    /** The oldest records, at most limit. */
    public static synchronized List<ElkLog> query(int limit) {
        List<ElkLog> list = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[]{"id", "json"}, null, null, null, null, "id ASC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                ElkLog log = SingleManager.getGson().fromJson(c.getString(1), ElkLog.class);
                // Rows whose JSON parses to null are skipped; they never reach delete and stay
                // until the cap removes them.
                if (log != null) {
                    // The row id replaces whatever id the JSON held; delete matches rows by this
                    // value.
                    log.setId(c.getLong(0));
                    list.add(log);
                }
            }
        }
        return list;
    }

    public static synchronized void delete(List<ElkLog> logs) {
        SQLiteDatabase db = db();
        for (ElkLog log : logs) {
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(log.getId())});
        }
    }
}
