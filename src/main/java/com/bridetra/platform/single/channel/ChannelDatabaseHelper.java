/*
 * A SQLiteOpenHelper for dk_channel.db at schema version 1 that creates the channel_amount table
 * on first open. Every column except _id is TEXT, so amounts, flags and validity dates are stored
 * as strings.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SMS pay channels and their billing amounts per operator (table channel_amount).
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dk_channel.db";

    public ChannelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement from failing when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS channel_amount ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'channel' TEXT,'amount' TEXT,'operator' TEXT,'isvalid' TEXT,'valid_start' TEXT,'valid_end' TEXT,"
                + "'head_dest' TEXT,'create_time' TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
