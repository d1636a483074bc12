/*
 * Creates the dk_thirdpay.db database with one table that records, per payment channel name,
 * whether that channel is supported, and fills it on creation from a bundled raw resource. The
 * resource text is decrypted with the shared AesCipher using its primary key, cut down to its
 * outermost braces and parsed as a JSON object keyed by channel name. Rows are inserted in the
 * order of PayChannels.channelNames inside one transaction. The schema stays at version 1 and
 * onUpgrade has no steps.
 */
package com.bridetra.platform.single.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.crypto.AesCipher;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.Logger;

import java.io.InputStream;

import org.json.JSONObject;

public class SupportDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "dk_thirdpay.db";
    public static final String TABLE_NAME = "thirdpay_support";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CHANNEL_NAME = "channelname";
    public static final String COLUMN_IS_SUPPORT = "issupport";
    public static final String COLUMN_YEEPAY_LIST = "yeepaylist";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_VERSION_CODE = "versioncode";
    public static final String COLUMN_DISCOUNT = "discount";
    /**
     * Lists the six columns other than _id in the order their placeholders bind.
     */
    public static final String INSERT_SQL = "insert into thirdpay_support ('versioncode','yeepaylist','channelname','issupport','time_stamp','discount') values (?,?,?,?,?,?);";

    private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Kept so loadDefaultValues can reach the raw resource during onCreate.
     */
    private Context context;

    public SupportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so the
        // defaults are loaded once per fresh file.
        logger.info("三方支付列表数据库创建");
        String createTableSQL = "CREATE TABLE IF NOT EXISTS thirdpay_support ('_id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,'versioncode' TEXT  NOT NULL,'yeepaylist' TEXT  NULL,'channelname' VARCHAR(15)  NULL,'issupport' VARCHAR(1)  NOT NULL,'time_stamp' VARCHAR(15)  NULL,'discount' VARCHAR(10)  NULL);";

        db.execSQL(createTableSQL);

        // 读出默认值，加入数据库
        loadDefaultValues(db);

    }

    // 读出默认值，加入数据库
    private void loadDefaultValues(SQLiteDatabase db) {
        // Any failure while reading, decrypting or parsing is printed and not rethrown, so
        // onCreate still returns normally.
        try {
            InputStream inputStream = context.getResources().openRawResource(ResourceHelper.getRaw(context, "json_thirdsupport"));
            byte buf[] = new byte[1024];
            int len;

            StringBuffer ret = new StringBuffer();
            while ((len = inputStream.read(buf)) > 0) {
                ret.append(new String(buf, 0, len));
            }
            inputStream.close();

            AesCipher aes = AesCipher.getInstance();
            aes.usePrimaryKey();
            String jsonStr = aes.decrypt(ret.toString());
            // Keeps the text from the first '{' to the last '}' inclusive, so decrypted text
            // "xx{"a":"1"}yy" becomes {"a":"1"}.
            String content = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);

            JSONObject jsonObject = new JSONObject(content);
            db.beginTransaction();

            int i = 0;
            // i counts only channels found in the JSON, so those rows get _id 1, 2, 3 and so on in
            // channelNames order.
            for (String channelName : PayChannels.channelNames) {
                ContentValues cvRecord = new ContentValues();
                if (jsonObject.has(channelName)) {
                    i++;
                    cvRecord.put(COLUMN_ID, i);
                    cvRecord.put(COLUMN_CHANNEL_NAME, channelName);
                    // The JSON value is stored as text in the issupport column, declared
                    // VARCHAR(1).
                    cvRecord.put(COLUMN_IS_SUPPORT, jsonObject.getString(channelName));
                    cvRecord.put(COLUMN_VERSION_CODE, "0");
                    cvRecord.put(COLUMN_DISCOUNT, "1.00");
                    cvRecord.put(COLUMN_TIME_STAMP, String.valueOf(System.currentTimeMillis()));
                    String yeepaylist = null;
                    // Only the row for channel "yeepay" takes a value from the JSON key
                    // "yeepaylist"; every other row stores null there.
                    if ("yeepay".equals(channelName)) {
                        yeepaylist = jsonObject.has(COLUMN_YEEPAY_LIST) ? jsonObject.getString(COLUMN_YEEPAY_LIST) : null;
                    }
                    cvRecord.put(COLUMN_YEEPAY_LIST, yeepaylist);
                    logger.info("lumo,插入数据库默认值");
                }

                db.insert(TABLE_NAME, "", cvRecord);
            }

            // Commits all rows together.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The helper is built with version 1, so there is no migration step to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
