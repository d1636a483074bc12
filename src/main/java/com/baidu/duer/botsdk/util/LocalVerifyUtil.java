/*
 * Reads the local-verification license bundled in the app's assets. appHasLicense checks that
 * dueros/DBP-localVerify.license exists, and getLicenseBase64String returns the file's lines.
 */
package com.baidu.duer.botsdk.util;

import android.content.Context;

import com.baidu.duer.botsdk.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LocalVerifyUtil {

    public static Boolean appHasLicense(Context context) {
        try {
            // Only the listing of the dueros assets folder is checked, so the file is not opened
            // here. An IOException is printed and treated as no license.
            String[] list = context.getAssets().list("dueros");
            if (list != null) {
                for (String fname : list) {
                    if ("DBP-localVerify.license".equals(fname)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("has no license file exit");
        return false;
    }

    public static ArrayList<String> getLicenseBase64String(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("dueros/DBP-localVerify.license");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String tempString;
            ArrayList<String> base64StringList = new ArrayList<>();
            // Each line of the file becomes one list entry, in file order.
            while ((tempString = reader.readLine()) != null) {
                base64StringList.add(tempString);
            }
            // Closing the BufferedReader also closes the wrapped reader and the asset stream.
            reader.close();
            Log.i("license is:" + base64StringList);
            return base64StringList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
