/*
 * Chooses between bindNull and bindString so that a null string is stored as SQL NULL, because
 * bindString itself does not accept null.
 */
package com.bridetra.platform.single.util;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds a value to a statement's parameter, a null as SQL NULL.
 */
public class SqlBinder {
    public static void bind(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
