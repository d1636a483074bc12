/*
 * Creates and migrates the SQLite file holding the game_props table that PropsChannelStore reads
 * and writes. A new file gets the full current schema directly from onCreate. An existing file
 * goes through onUpgrade, which replays one step per version: step 1 drops and recreates the
 * table, and step 2 adds the channel and operator columns only when they are absent, with fixed
 * defaults for rows already present.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PropsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dk_props.db";
    /**
     * Raising this needs a matching case in upgradeToVersion; a version number with no case runs
     * no step.
     */
    private static final int DATABASE_VERSION = 2;
    private static final int INITIAL_VERSION = 1;
    private static final String TABLE_NAME = "game_props";
    /**
     * The column set matches the insert and select statements in PropsChannelStore.
     */
    private String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS game_props ('_id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,'propsid' TEXT  NOT NULL,'price' TEXT NOT NULL,'operator' TEXT NOT NULL,'channel' TEXT NOT NULL,'code' TEXT NOT NULL,'dest' TEXT NOT NULL);";
    private String ADD_CHANNEL_COLUMN_SQL = "ALTER TABLE game_props ADD COLUMN channel TEXT DEFAULT 'mdo_cp'";
    private String ADD_OPERATOR_COLUMN_SQL = "ALTER TABLE game_props ADD COLUMN operator TEXT DEFAULT 'cm'";

    public PropsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public PropsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A failure is logged and the transaction ends without success, so the table is not created;
     * unlike the upgrade steps, the exception is not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL(this.CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Error creating tables", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 循环升级数据库
        int index = oldVersion > newVersion ? 0 : oldVersion;
        // With oldVersion 1 and newVersion 2, index starts at 1 and the loop runs once, for
        // version 2, adding columns; if oldVersion exceeds newVersion, index starts at 0 and every
        // step from 1 runs, so the table is recreated first.
        while (++index <= newVersion) {
            upgradeToVersion(db, index);
        }
    }

    /**
     * 升级到下一个版本
     * 
     * @param db
     *            数据库
     * @param nextVersion
     *            将被升级到的版本
     */
    private void upgradeToVersion(SQLiteDatabase db, int nextVersion) {
        // Numbers other than the two constants fall through and change nothing.
        switch (nextVersion) {
            case INITIAL_VERSION:
                recreateTable(db);
                break;
            case DATABASE_VERSION:
                addMissingColumns(db);
                break;
        }
    }

    /**
     * 删除并重新创建表
     * 
     * @param db
     *            数据库
     */
    private void recreateTable(SQLiteDatabase db) {
        // Dropping and recreating in one transaction means a failure keeps the old table, and the
        // rethrow makes the upgrade fail.
        db.beginTransaction();

        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL(CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Error creating tables", e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加缺少的列
     * 
     * @param db
     *            数据库
     */
    private void addMissingColumns(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            // LIMIT 0 returns no rows, but the cursor still exposes the table's column names for
            // getColumnIndex.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
            if (cursor != null) {
                // A table made by the current CREATE_TABLE_SQL already has both columns, so
                // neither ALTER runs for it.
                if (cursor.getColumnIndex("channel") == -1) {
                    db.execSQL(ADD_CHANNEL_COLUMN_SQL);
                }

                if (cursor.getColumnIndex("operator") == -1) {
                    db.execSQL(ADD_OPERATOR_COLUMN_SQL);
                }
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Error upgrade tables", e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
