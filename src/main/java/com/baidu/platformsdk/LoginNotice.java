/*
 * Long toast: display name "player1" with message "signed in" reads "player1 signed in", and with
 * no user or no name it shows just the message.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Tells the user which account is now signed in.
 */
public class LoginNotice {

    public static void show(Context context, BDPlatformUser user, String message) {
        String name = user == null ? null : user.getDisplayName();
        Toast.makeText(context, TextUtils.isEmpty(name) ? message : name + " " + message,
                Toast.LENGTH_LONG).show();
    }
}
