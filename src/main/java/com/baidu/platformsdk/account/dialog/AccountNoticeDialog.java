/*
 * Adapts ConfirmDialog to account notices by giving its button and content setters
 * account-specific names. Callers set the text and the listener before showing the dialog.
 */
package com.baidu.platformsdk.account.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.platformsdk.widget.ConfirmDialog;

/**
 * Notice with a title, a text and one confirm button (e.g. the forbidden-account notice).
 */
public class AccountNoticeDialog extends ConfirmDialog {

    public AccountNoticeDialog(Context context) {
        super(context);
    }

    /**
     * Fills ConfirmDialog's first button slot through setButtonA; this class never sets a second
     * button.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        setButtonA(text, listener);
    }

    public void setContentText(String content) {
        setContent(content);
    }
}
