/*
 * Turns an ErrorDialogBean passed in the intent into an alert with one or two buttons. It finishes
 * with the same result code whichever way the dialog ends, so the caller learns only that it
 * closed.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ErrorDialogBean;

/**
 * Shows the dialog a server reply asks for. A button with a URL opens it; every way of closing the
 * dialog answers -5001.
 */
public class ErrorDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ErrorDialogBean bean = (ErrorDialogBean) getIntent().getSerializableExtra("bundle_key_error_msg");
        // A missing bean closes at once, with no dialog and the usual result.
        if (bean == null) {
            close(null);
            return;
        }
        // The first button is always added, even when its text is empty; back cancels the dialog
        // and closes without a URL.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(bean.getContent())
                .setPositiveButton(bean.getBtnOneMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(bean.getBtnOneUrl());
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        close(null);
                    }
                });
        // The second button appears only when it has text.
        if (!TextUtils.isEmpty(bean.getBtnTwoMsg())) {
            builder.setNegativeButton(bean.getBtnTwoMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    close(bean.getBtnTwoUrl());
                }
            });
        }
        builder.show();
    }

    private void close(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(-5001);
        finish();
    }
}
