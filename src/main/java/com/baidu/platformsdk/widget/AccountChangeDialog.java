/*
 * Extends ConfirmDialog with a third button: button A offers binding another account, button B
 * offers logging in, and the extra button closes the dialog. Each setter looks up its label by
 * resource name and hands the label and listener to the base class.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * Asks, when the account to bind cannot be used, whether to bind another account or to log in
 * with that one; a third button closes it.
 */
public class AccountChangeDialog extends ConfirmDialog {

    private final Button closeButton;

    public AccountChangeDialog(Context context) {
        super(context);
        // The close button is added at construction, so it already exists when setColseListener is
        // called.
        closeButton = addButton();
    }

    private String text(String name) {
        return getContext().getString(ResourceHelper.getString(getContext(), name));
    }

    /** The bind-another-account button, shown when show is true. */
    public void setAccountChangeListener(boolean show, View.OnClickListener listener) {
        // When show is false nothing is set and the given listener is dropped.
        if (show) {
            setButtonA(text("bdp_account_change_bind_other"), listener);
        }
    }

    public void setAccountLoginListener(View.OnClickListener listener) {
        setButtonB(text("bdp_account_change_login"), listener);
    }

    public void setColseListener(View.OnClickListener listener) {
        setButton(closeButton, text("bdp_paycenter_credit_dialog_close"), listener);
    }
}
