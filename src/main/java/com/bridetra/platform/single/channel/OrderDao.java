/*
 * Keeps payment orders and daily payment tallies in a local SQLite database through one shared
 * instance. Each public method opens a new DatabaseHelper and works in a try block. Its finally
 * block then closes the cursor, the SQLiteDatabase and the helper, so no connection stays open
 * between calls. Writes run inside a transaction that is marked successful only after every
 * statement has run, so an exception leaves it to roll back when it ends. All query and update
 * methods are synchronized on the instance, which stops one call from replacing the shared
 * dbHelper while another still uses it. Errors are printed and swallowed, and callers get default
 * results (an empty list, 0 or null) instead.
 */
package com.bridetra.platform.single.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pojos.PayChannelConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.SqlBinder;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderDao {
    /**
     * Static and set from the constructor, so the context given to the first getInstance call is
     * the one used for every later database and phone lookup.
     */
    private static Context context;
    /**
     * Each openDatabase call replaces it with a new helper, and every method reads it right after
     * opening; calling closeDatabase before any openDatabase would throw NullPointerException.
     */
    DatabaseHelper dbHelper;
    private static OrderDao instance;
    /**
     * Used by insertOrder and both status updates; the other queries name their tables directly.
     */
    private String tableName = "order_info";

    /**
     * Compiled by insertPayRecord, whose values are bound by position starting at index 1.
     */
    private static final String INSERT_ORDER_SQL = "INSERT INTO order_info ('orderid','desc','channel','itemid','price','order_time','create_time') VALUES(?,?,?,?,?,?,?)";

    /**
     * Private so that instances come only from getInstance.
     */
    private OrderDao(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        dbHelper = new DatabaseHelper(context);
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Creates the instance lazily; synchronized so two threads making the first call at once
     * cannot build two. Any context passed after the first call is ignored.
     */
    public static synchronized OrderDao getInstance(Context context) {
        if (instance == null) {
            instance = new OrderDao(context);
        }
        return instance;
    }

    /**
     * 获取所有未完成的订单
     */
    public synchronized ArrayList<Order> getPendingOrders() {
        ArrayList<Order> orders = new ArrayList<Order>();
        openDatabase();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The early returns inside try still run the finally block, so the helper is closed on
        // every path.
        try {
            if (dbHelper == null) {
                return orders;
            }

            db = dbHelper.getReadableDatabase();
            if (db == null) {
                return orders;
            }

            // Rows with status '2' or '3' are skipped, and so is a row with a NULL status, because
            // NOT IN yields NULL for it rather than true.
            cursor = db.rawQuery("select orderid, channel, price, itemid, itemname, status, desc, order_time from order_info where status not in('2','3');", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // The Order(Cursor) constructor reads the current row, so this list holds one
                    // Order per row, in the order the cursor returns them.
                    orders.add(new Order(cursor));
                }
            }
        } catch (Exception e) {
            // On any failure the method returns the orders collected so far, which may be an empty
            // list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeDatabase();
        }
        return orders;
    }

    public synchronized  int insertOrder(Order order) {
        openDatabase();
        // Stays 0 unless insert reports -1; it is also 0 after the early return or a caught
        // exception.
        int res = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return res;
            }

            db.beginTransaction();

            // Which columns get written is decided by the Order's getContentValues, not here.
            ContentValues cv = order.getContentValues();

            if (db.insert(tableName, null, cv) == -1) {
                res = -1;  // -1 means failure
            }

            // Reached even when insert returned -1, so that failure is reported only through res.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        } finally {
            if (db != null) {
                try {
                    // endTransaction commits if setTransactionSuccessful ran and rolls back
                    // otherwise; the inner catch lets closeDatabase still run if ending or closing
                    // throws.
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase();
        }

        return res;
    }

    /**
     * Both arguments pass through String.valueOf, so a null orderid is bound as the text "null".
     * Matching no rows is not treated as an error.
     */
    public synchronized void updateOrderStatus(String orderid, String order_status) {
        openDatabase();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {

                db.beginTransaction();

                String sql = "update "+tableName+" set status = ? where orderid = ?";

                db.execSQL(sql, new Object[]{String.valueOf(order_status), String.valueOf(orderid)});
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }
    }

    /**
     * Runs the same statement as updateOrderStatus, taking the status and id from the Order.
     */
    public synchronized void updateOrder(Order order) {
        openDatabase();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {

                db.beginTransaction();

                String sql = "update "+tableName+" set status = ? where orderid = ?";

                db.execSQL(sql, new Object[]{String.valueOf(order.getStatus()), String.valueOf(order.getOrder_id())});
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }
    }

    /**
     * Writes the config fields and the current time through a compiled statement. Returns -1 when
     * executeInsert reports failure, otherwise 0, including after a caught exception.
     */
    public synchronized  int insertPayRecord(PayChannelConfig config) {
        openDatabase();
        int res = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return res;
            }

            db.beginTransaction();

            SQLiteStatement insertStmt = db.compileStatement(INSERT_ORDER_SQL);
            SqlBinder.bind(insertStmt, 1, config.channelName);
            SqlBinder.bind(insertStmt, 2, config.amounts);
            SqlBinder.bind(insertStmt, 3, config.valid);
            SqlBinder.bind(insertStmt, 4, config.validStart);
            SqlBinder.bind(insertStmt, 5, config.validEnd);
            // The time is stored as the text of Date.toString, in the device's default time zone,
            // not as a number.
            SqlBinder.bind(insertStmt, 6, Calendar.getInstance().getTime().toString());

            if (insertStmt.executeInsert() == -1) {
                res = -1;  // -1 means failure
            }

            insertStmt.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }

        return res;
    }

    /**
     * Returns the orderid of a row with channel "alipay", the given itemid and status "6", or null
     * when none matches or an error occurs.
     */
    public synchronized  String getAlipayOrderId(String itemid) {
        String orderid = null;
        openDatabase();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return orderid;
            }

            cursor = db.rawQuery("select orderid from order_info where channel = ? and itemid = ? and status = ?", new String[]{"alipay", itemid, "6"});

            if (cursor != null && cursor.moveToNext()) {
                // Only the first matching row is read; with no ORDER BY, SQLite decides which row
                // comes first if several match.
                orderid = cursor.getString(cursor.getColumnIndex("orderid"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase();
        }

        return orderid;
    }

    /**
     * Upserts a daily money total keyed by date, udid, operator and channel, with the udid built
     * from the device id. The lookup and the write share one transaction under the instance lock,
     * so two calls cannot both see "no row" and insert twice.
     */
    public synchronized void savePayMoneyByUdid(String date, String operator, String payChannel, String payMoney, boolean bReset) {
        openDatabase();
        String udid = ChannelUtil.buildUdid(AppInfoUtil.getDeviceId());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                String sql = "insert into pay_money_udid_day (date, udid, operator, channel, pay_money) values (?, ?, ?, ?, ?)";

                cursor = db.rawQuery("select * from pay_money_udid_day where date = ? and udid = ? and operator = ? and channel = ?", new String[]{date, udid, operator, payChannel});

                if (cursor != null) {
                    // The cursor is moved to the first row before getString reads it; getCount
                    // alone chooses between update and insert.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        double pm;
                        // With bReset false, payMoney is added to the stored total; with true, it
                        // replaces the total.
                        if (bReset == false) {
                            String money_str = cursor.getString(cursor.getColumnIndex("pay_money"));
                            double i_pm = Double.valueOf(payMoney);
                            pm = (Double.valueOf(money_str)).longValue() + i_pm;
                        } else {
                            pm = Double.valueOf(payMoney);
                        }
                        // Matches on the same four keys as the lookup, bound in a different order.
                        sql = "update pay_money_udid_day set pay_money = ? where date = ? and operator = ? and udid = ? and channel = ?";
                        db.execSQL(sql, new Object[]{String.valueOf(pm), date, operator, udid, payChannel});
                    } else {
                        // A new row stores payMoney exactly as passed, while later updates store
                        // String.valueOf of a double, such as "3.5".
                        db.execSQL(sql, new Object[]{date, udid, operator, payChannel, String.valueOf(payMoney)});
                    }
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }
    }

    /**
     * Works like savePayMoneyByUdid, but the key uses the phone number from PhoneUtil and the
     * operator from DKSingleSDKSettings.PHONE_MNC instead of a passed operator.
     */
    public synchronized void savePayMoneyBySim(String date, String payChannel, String payMoney, boolean bReset) {
        openDatabase();
        String mobileno	= PhoneUtil.getPhoneNumber(context);
        String operator = DKSingleSDKSettings.PHONE_MNC;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                String sql = "insert into pay_money_sim_day (date, phone, operator, pay_channel, pay_money) values (?, ?, ?, ?, ?)";

                cursor = db.rawQuery("select * from pay_money_sim_day where date = ? and phone = ? and operator = ? and pay_channel = ?", new String[]{date, mobileno, operator, payChannel});

                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        double pm;
                        if (bReset == false) {
                            String money_str = cursor.getString(cursor.getColumnIndex("pay_money"));
                            double i_pm = Double.valueOf(payMoney);
                            // For example, a stored "3.0" plus a payMoney of "2" gives 5.0, saved
                            // as "5.0". Text that is not a number throws NumberFormatException,
                            // which is caught, and the transaction rolls back.
                            pm = Double.valueOf(money_str) + i_pm;
                        } else {
                            pm = Double.valueOf(payMoney);
                        }
                        sql = "update pay_money_sim_day set pay_money = ? where date = ? and operator = ? and pay_channel = ? and phone = ?";
                        db.execSQL(sql, new Object[]{String.valueOf(pm), date, operator, payChannel, mobileno});
                    } else {
                        db.execSQL(sql, new Object[]{date, mobileno, operator, payChannel, String.valueOf(payMoney)});
                    }
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }
    }

    /**
     * Reads one total for a caller-supplied udid without building it here. Returns 0 when no row
     * matches or on error; getDouble converts the stored text.
     */
    public synchronized double getPayMoneyByUdid(String date, String operator, String payChannel, String udid) {
        openDatabase();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        double paymoney = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {

                cursor = db.rawQuery("select pay_money from pay_money_udid_day where date = ? and operator = ? and udid = ? and channel = ?", new String[]{date, operator, udid, payChannel});

                if (cursor != null && cursor.moveToNext()) {
                    paymoney = cursor.getDouble(cursor.getColumnIndex("pay_money"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase();
        }

        return paymoney;
    }

    /**
     * Keeps a daily count per date, operator, channel and billing item. The first payment inserts
     * a row with pay_number '1', and each later call adds one, so "4" becomes "5".
     */
    public synchronized void countPayNumber(String date, String operator, String payChannel, String billingItem) {
        openDatabase();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                String sql = "insert into pay_number_day (date, operator, pay_channel, pay_number, billing_item) values (?, ?, ?, '1', ?)";

                cursor = db.rawQuery("select * from pay_number_day where date = ? and operator = ? and pay_channel = ? and billing_item = ?", new String[]{date, operator, payChannel, billingItem});

                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {

                        String number_str = cursor.getString(cursor.getColumnIndex("pay_number"));
                        // A null or non-numeric stored count makes Long.valueOf throw; the
                        // exception is caught and the transaction rolls back unchanged.
                        long pn = Long.valueOf(number_str)+1;

                        sql = "update pay_number_day set pay_number = ? where date = ? and operator = ? and pay_channel = ? and billing_item = ?";
                        db.execSQL(sql, new Object[]{String.valueOf(pn), date, operator, payChannel, billingItem});
                    } else {
                        db.execSQL(sql, new Object[]{date, operator, payChannel, billingItem});
                    }
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            closeDatabase();
        }
    }
}
