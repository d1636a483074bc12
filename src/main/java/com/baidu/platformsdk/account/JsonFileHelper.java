/*
 * Loads and saves JSON objects for subclasses. It can read a named raw resource, optionally run
 * through PayloadCodec.decode, or an app-private file, and it writes objects back as UTF-8 text.
 * Both read paths pass through readJson, which returns null instead of throwing. writeJsonToFile
 * reports failure as false, and a shared thread pool lets subclasses move this work off the
 * calling thread.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.protocol.crypto.PayloadCodec;
import com.baidu.platformsdk.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class JsonFileHelper {

    private static final String UTF8_NAME = "utf-8";

    /**
     * One pool from ThreadPoolUtil, shared by every subclass that calls execute.
     */
    private static ExecutorService executor = ThreadPoolUtil.getThreadPool();

    protected JsonFileHelper() {

    }

    protected static void execute(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Copies the whole stream into memory in 128-byte chunks, then turns the bytes into text with
     * PayloadCodec.decode or as plain UTF-8, depending on decipher. Any exception from reading,
     * decoding or JSON parsing yields null.
     */
    private static JSONObject readJson(Context context, InputStream input, boolean decipher) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            input.close();


            String content = null;
            if (decipher) {
                content = PayloadCodec.decode(output.toByteArray());
            } else {
                content = new String(output.toByteArray(), UTF8_NAME);
            }

            return new JSONObject(content);
        } catch (Exception e) {
        }

        return null;
    }

    protected static JSONObject readJsonFromRaw(Context context, String res, boolean decipher) {
        // The resource is resolved by name, and it is opened outside any try block, so an
        // exception there reaches the caller instead of becoming null.
        int id = ResourceHelper.getRaw(context, res);
        InputStream input = context.getResources().openRawResource(id);
        return readJson(context, input, decipher);
    }

    protected static JSONObject readJsonFromFile(Context context, String file) {
        try {
            // App-private files are always read as plain UTF-8 and are never deciphered.
            InputStream input = context.openFileInput(file);
            return readJson(context, input, false);
        } catch (Exception e) {
        }
        return null;
    }

    protected static boolean writeJsonToFile(Context context, JSONObject json, String file) {
        try {
            // MODE_PRIVATE replaces whatever the file held before.
            FileOutputStream output = context.openFileOutput(file, Context.MODE_PRIVATE);
            output.write(json.toString().getBytes(UTF8_NAME));
            output.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

}
