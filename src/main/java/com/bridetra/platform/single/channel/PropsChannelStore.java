/*
 * Stores per-prop channel records in the game_props table of the database opened by
 * PropsDatabaseHelper, behind one process-wide instance. Each public operation opens a new helper,
 * does its work, then closes the database and the helper in a finally block, so callers never call
 * open or close around it. replaceAll swaps the table's whole content inside one transaction, and
 * queryProps looks up one row by prop id, price and operator. Both are synchronized on the
 * instance, so a query and a replacement never overlap.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.util.SqlBinder;

import java.util.List;

public class PropsChannelStore {
    /**
     * Kept from the first getInstance call; later calls with another context still get this one.
     */
    private Context context = null;

    /**
     * Replaced with a new helper by open() at the start of every public operation.
     */
    private PropsDatabaseHelper helper;
    private String tableName = "game_props";
    /**
     * The column order here fixes the bind indices 1 to 6 used in insertProps.
     */
    private static final String INSERT_SQL = "insert into game_props ('propsid','price','operator','channel','code', 'dest') values (?, ?, ?, ?, ?, ?);";

    private PropsChannelStore(Context context) {
        this.context = context;
    }

    public void open() {
        helper = new PropsDatabaseHelper(context);
    }

    public void close() {
        helper.close();
    }

    private static PropsChannelStore instance = null;

    public static synchronized PropsChannelStore getInstance(Context context) {
        if (instance == null) {
            instance = new PropsChannelStore(context);
        }
        return instance;
    }

    /**
     * Returns the row id from executeInsert, or 0 when db is null; the caller owns the
     * transaction, and the lock is re-entered when called from replaceAll.
     */
    private synchronized long insertProps(SQLiteDatabase db, DKPropsChannelInfo propsEntity) {
        long result = 0;
        if (db != null) {
            SQLiteStatement stmt = db.compileStatement(INSERT_SQL);

            SqlBinder.bind(stmt, 1, propsEntity.getPropsId());
            SqlBinder.bind(stmt, 2, propsEntity.getPrice());
            SqlBinder.bind(stmt, 3, propsEntity.getOperator());
            SqlBinder.bind(stmt, 4, propsEntity.getChannel());
            SqlBinder.bind(stmt, 5, propsEntity.getCode());
            SqlBinder.bind(stmt, 6, propsEntity.getDest());

            result = stmt.executeInsert();
            stmt.close();
        }
        return result;
    }

    /**
     * Returns the first matching row, or null when none matches or an exception is printed; prop
     * id, price and operator are copied from the arguments, and only channel, code and dest are
     * read from the cursor.
     */
    public synchronized DKPropsChannelInfo queryProps(String propsId, String price, String operator) {
        open();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DKPropsChannelInfo result = null;

        try {
            db = this.helper.getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery("select propsid, price, channel, code, dest from " + this.tableName
                        + " where propsid = ? and price = ? and operator = ?", new String[] { propsId, price, operator });
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        result = new DKPropsChannelInfo();
                        result.setPropsId(propsId);
                        result.setPrice(price);
                        result.setOperator(operator);
                        result.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                        result.setCode(cursor.getString(cursor.getColumnIndex("code")));
                        result.setDest(cursor.getString(cursor.getColumnIndex("dest")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed before the helper itself is closed.
            if (db != null) {
                db.close();
            }
            close();
        }

        return result;
    }

    /**
     * A null list leaves the table untouched, while an empty list clears it; if any insert throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls back the delete as well and the
     * old rows remain.
     */
    public synchronized void replaceAll(List<DKPropsChannelInfo> propsList) {
        open();
        SQLiteDatabase db = null;

        try {
            db = this.helper.getWritableDatabase();
            if (propsList != null && db != null) {
                db.beginTransaction();
                db.delete(this.tableName, "", null);

                for (DKPropsChannelInfo propsEntity : propsList) {
                    insertProps(db, propsEntity);
                }
                db.setTransactionSuccessful();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Matches the condition under which beginTransaction was reached, so
                // endTransaction is not called without a transaction.
                if (propsList != null) {
                    db.endTransaction();
                }
                db.close();
            }
            close();
        }
    }
}
