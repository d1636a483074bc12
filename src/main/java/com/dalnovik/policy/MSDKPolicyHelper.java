/*
 * Reads a text file from the app's assets into one string with the line breaks removed, because
 * readLine strips them and none are added back.
 */
package com.dalnovik.policy;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MSDKPolicyHelper {
    public static String readFileFromAssets(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);
            InputStreamReader input = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(input);

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, returns an empty string instead of throwing.
            return "";
        }
        return sb.toString();
    }
}
