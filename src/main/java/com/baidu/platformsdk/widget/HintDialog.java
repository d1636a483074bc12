/*
 * Adds no behaviour to ConfirmDialog; the constructor only passes the context on.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;

/**
 * A ConfirmDialog with one button: a notice the user acknowledges.
 */
public class HintDialog extends ConfirmDialog {

    public HintDialog(Context context) {
        super(context);
    }
}
