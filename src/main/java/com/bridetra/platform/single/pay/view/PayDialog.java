/*
 * Builds and shows a one- or two-button message dialog from a layout looked up through
 * ResourceHelper, optionally with a row of payment-channel buttons. A caller gets an object from
 * getInstance (shared) or newInstance (fresh), may chain setHalfWidth, setClickListener and
 * setOnDismissListener, and then calls showOneButtonDialog or showTwoButtonDialog. Each show call
 * first runs initDialog, which closes any dialog still showing, creates a new one through
 * CurrentViewRegistry, and applies the width, the default style and the close listeners before the
 * title, message and buttons are filled in. The dialog field holds only the newest dialog, and
 * applyStyle, getDialog and setButtonContainerVisible read that field, so they need a show call to
 * have run first.
 */
package com.bridetra.platform.single.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog {
    /**
     * Applied by initDialog to every new dialog: buttons in the unflipped style and the button
     * container shown. These are the same two keys that applyStyle reads.
     */
    private static final String DEFAULT_CONFIG = "{\"isButtonStyleFlip\":false,\"isButtonShow\":true}";
    private static final Logger LOG = Logger.getLogger(PayDialog.class.getName());
    /**
     * Shared object returned by getInstance. DismissClickListener closes the dialog of the object
     * it was created for, which may be a newInstance object.
     */
    private static PayDialog instance = null;

    /**
     * Overwritten on every getInstance or newInstance call and used both to create the dialog and
     * to resolve every resource id. For the shared object, the context of the most recent caller
     * is the one in use.
     */
    private Context context;

    /**
     * Null until the first show call; initDialog replaces it on each later call.
     */
    private Dialog dialog;

    /**
     * Fallback for button 1 and the back and close views when clickListener is null. It is bound
     * to this object, so it closes whatever dialog this object holds at the moment of the click.
     */
    private View.OnClickListener dismissClickListener = null;

    /**
     * Kept across show calls; when set, initDialog puts it on button 1 and on the back and close
     * views instead of the dismiss listener. showTwoButtonDialog later replaces the listener on
     * button 1.
     */
    private View.OnClickListener clickListener = null;

    /**
     * Used by the next initDialog only: attached to that dialog and then cleared, so it has to be
     * set again before each show call that needs it.
     */
    private DialogInterface.OnDismissListener onDismissListener =
            null;

    /**
     * Kept across show calls; when true, initDialog sets the view container's width to half the
     * screen width.
     */
    private boolean halfWidth = false;

    // 不让外部new该类的对象
    private PayDialog() {
    }

    /**
     * Returns a separate object on each call. Its default close listener closes this object's own
     * dialog.
     */
    public static synchronized PayDialog newInstance(Context c) {
        PayDialog dialog = new PayDialog();
        dialog.context = c;
        // Bound to the new object rather than to the shared instance, so clicks close this
        // object's own dialog.
        dialog.dismissClickListener = new DismissClickListener(dialog);
        return dialog;
    }

    /**
     * Creates the shared object on the first call and reuses it afterwards, rebinding its context
     * and creating a new dismiss listener each time. Half width and click listener set by earlier
     * callers stay on the shared object.
     */
    public static synchronized PayDialog getInstance(Context c) {
        if (instance == null) {
            instance = new PayDialog();
        }
        instance.context = c;
        instance.dismissClickListener = new DismissClickListener(instance);
        return instance;
    }

    public PayDialog setHalfWidth(boolean flag) {
        this.halfWidth = flag;
        return this;
    }

    public PayDialog setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public PayDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /**
     * Changes only the keys present in styleJsonConfig: isButtonStyleFlip decides which selector
     * and text colour each of the two buttons gets, and isButtonShow shows or hides the button
     * container. Invalid JSON, or a value getBoolean cannot read as a boolean, is caught and
     * printed, and any key handled before the failure stays applied. It reads the dialog field, so
     * a dialog must already exist.
     */
    public PayDialog applyStyle(String styleJsonConfig) {
        JSONObject json = null;
        try {
            json = new JSONObject(styleJsonConfig);
            if (json.has("isButtonStyleFlip")) {
                Button leftButton = (Button) dialog.findViewById(ResourceHelper.getId(
                        context, "dk_dialog_btn1"
                ));
                Button rightButton = (Button) dialog.findViewById(ResourceHelper.getId(
                        context, "dk_dialog_btn2"
                ));
                boolean isButtonStyleFlip = json.getBoolean("isButtonStyleFlip");
                // Flip true gives button 1 white text on dk_btn_pointer_game_selector and gives
                // button 2 the dk_color_333333 text on dk_btn_confirm_quit_selector. False swaps
                // the two, which is the default set by DEFAULT_CONFIG.
                if (isButtonStyleFlip) {
                    leftButton.setBackgroundResource(ResourceHelper.getDrawable(context,
                            "dk_btn_pointer_game_selector"
                    ));
                    leftButton.setTextColor(0xFFFFFFFF);
                    rightButton.setBackgroundResource(ResourceHelper.getDrawable(context,
                            "dk_btn_confirm_quit_selector"
                    ));
                    rightButton
                            .setTextColor(context.getResources().getColor(ResourceHelper.getColor(context, "dk_color_333333")));
                } else {
                    leftButton.setBackgroundResource(ResourceHelper.getDrawable(context,
                            "dk_btn_confirm_quit_selector"
                    ));
                    leftButton
                            .setTextColor(context.getResources().getColor(ResourceHelper.getColor(context, "dk_color_333333")));
                    rightButton.setBackgroundResource(ResourceHelper.getDrawable(context,
                            "dk_btn_pointer_game_selector"
                    ));
                    rightButton.setTextColor(0xFFFFFFFF);
                }
            }
            if (json.has("isButtonShow")) {
                boolean isButtonShow = json.getBoolean("isButtonShow");
                if (isButtonShow) {
                    setButtonContainerVisible(true);
                } else {
                    setButtonContainerVisible(false);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * A null message returns at once without building or showing anything, and text is only
     * logged. A null headTitle or null label keeps the layout's own text. Each button calls its
     * given listener, or dismisses the dialog when that listener is null. showRecentLayout chooses
     * between wiring the channel buttons and hiding their row, and bClose false hides the close
     * view.
     */
    public PayDialog showTwoButtonDialog(String headTitle,
                                          final String message, String leftButtonLabel,
                                          final View.OnClickListener leftListener, String rightButtonLabel,
                                          final View.OnClickListener rightListener, boolean bClose, String text,
                                          boolean showRecentLayout
    ) {
        LOG.debug(text);
        if (message == null) {
            return this;
        }
        // Must run before the lookups below, because it replaces the dialog field that they all
        // read.
        initDialog();

        if (headTitle != null) {
            TextView headTextView = (TextView) dialog.findViewById(ResourceHelper.getId(
                    context, "dkMainHeadTxt"));
            headTextView.setText(headTitle);
        }

        TextView tv = (TextView) dialog.findViewById(ResourceHelper.getId(
                context, "dk_dialog_tv_main"));
        setMessage(tv, message);

        Button btn1 = (Button) dialog.findViewById(ResourceHelper.getId(context,
                "dk_dialog_btn1"
        ));
        btn1.setVisibility(View.VISIBLE);
        if (leftButtonLabel != null) {
            btn1.setText(leftButtonLabel);
        }
        // Overrides the listener initDialog set on button 1, so in this dialog clickListener
        // reaches only the back and close views.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                } else {
                    // Reads the dialog field at click time, so this closes the newest dialog of
                    // this object.
                    dialog.dismiss();
                }
            }
        });

        Button btn2 = (Button) dialog.findViewById(ResourceHelper.getId(context,
                "dk_dialog_btn2"
        ));
        if (rightButtonLabel != null) {
            btn2.setText(rightButtonLabel);
        }
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }

        });

        if (showRecentLayout) {
            bindPayChannelButtons();
        } else {
            hideRecentLayout();
        }

        if (!bClose) {
            // 关闭按钮
            View closeView = dialog.findViewById(ResourceHelper.getId(context,
                    "dkMainHeadClose"
            ));
            closeView.setVisibility(View.GONE);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        return this;
    }


    // 只有一个按钮的对话框
    public PayDialog showOneButtonDialog(String headTitle,
                                             final String message, String buttonLabel,
                                             final View.OnClickListener listener, boolean bClose, String text
    ) {
        LOG.debug(text);
        if (message == null) {
            return this;
        }
        initDialog();

        if (headTitle != null) {
            TextView headTextView = (TextView) dialog.findViewById(ResourceHelper.getId(
                    context, "dkMainHeadTxt"));
            headTextView.setText(headTitle);
        }

        TextView tv = (TextView) dialog.findViewById(ResourceHelper.getId(
                context, "dk_dialog_tv_main"));
        setMessage(tv, message);

        Button btn1 = (Button) dialog.findViewById(ResourceHelper.getId(context,
                "dk_dialog_btn1"
        ));
        // With button 1 hidden, clickListener set in initDialog still acts on the back and close
        // views.
        btn1.setVisibility(View.GONE);

        Button btn2 = (Button) dialog.findViewById(ResourceHelper.getId(context,
                "dk_dialog_btn2"
        ));
        if (buttonLabel != null) {
            btn2.setText(buttonLabel);
        }
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });

        LinearLayout recentLayout = (LinearLayout) dialog.findViewById(ResourceHelper.getId(context,
                "pay_recent_linearlayout"
        ));
        recentLayout.setVisibility(View.GONE);

        if (!bClose) {
            // 关闭按钮
            View closeView = dialog.findViewById(ResourceHelper.getId(context,
                    "dkMainHeadClose"
            ));
            closeView.setVisibility(View.GONE);
        }


        if (!dialog.isShowing()) {
            dialog.show();
        }

        return this;
    }


    /**
     * Null before the first show call. After that it returns the newest dialog, so a reference
     * kept from an earlier call may point to a dialog that has been dismissed.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden container takes no layout space. It needs the dialog
     * field to be set.
     */
    protected void setButtonContainerVisible(boolean isVisible) {
        if (isVisible) {
            dialog.findViewById(ResourceHelper.getId(context, "btnContainer")).setVisibility(
                    View.VISIBLE);
        } else {
            dialog.findViewById(ResourceHelper.getId(context, "btnContainer")).setVisibility(
                    View.GONE);
        }
    }

    /**
     * The order of steps matters: the old dialog is dismissed before the field is replaced, width
     * and default style are applied before the listeners, and the back and close views get
     * clickListener or else the dismiss listener.
     */
    protected void initDialog() {

        // Closes the dialog built before this one, if still showing, before replacing the field.
        dismiss();
        // All the view lookups below and in the show methods search this dialog.
        dialog = CurrentViewRegistry.createDialog(context);

        if (halfWidth) {
            RelativeLayout viewcontainer = (RelativeLayout) dialog
                    .findViewById(ResourceHelper.getId(context, "dk_viewcontainer"));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewcontainer
                    .getLayoutParams();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Example: a display 1080 pixels wide gives a container 540 pixels wide; an odd width
            // rounds down, so 1081 also gives 540.
            lp.width = outMetrics.widthPixels / 2;
        }
        // Resets both buttons to the default look on each new dialog. A caller can call applyStyle
        // after a show call to change it.
        this.applyStyle(DEFAULT_CONFIG);
        if (clickListener != null) {
            dialog.findViewById(ResourceHelper.getId(context, "dk_dialog_btn1"))
                    .setOnClickListener(clickListener);
            dialog.findViewById(ResourceHelper.getId(context, "dkMainHeadBack"))
                    .setOnClickListener(clickListener);

            dialog.findViewById(ResourceHelper.getId(context, "dkMainHeadClose"))
                    .setOnClickListener(clickListener);
        } else {
            dialog.findViewById(ResourceHelper.getId(context, "dk_dialog_btn1")).setOnClickListener(
                    dismissClickListener);
            dialog.findViewById(ResourceHelper.getId(context, "dkMainHeadBack")).setOnClickListener(
                    dismissClickListener);
            dialog.findViewById(ResourceHelper.getId(context, "dkMainHeadClose")).setOnClickListener(
                    dismissClickListener);
        }
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
            // Cleared after use, so the listener applies to this single dialog only.
            onDismissListener = null;
        }
    }

    /**
     * A message longer than 15 characters gets six leading spaces and no gravity, and one of 15 or
     * fewer is centred unchanged. Example: a 16-character message is shown as 22 characters,
     * beginning with the spaces. The length counts UTF-16 units.
     */
    private void setMessage(TextView messageView, String contentMsg) {
        /**
         * 如果文字长度超过了15个字那么文字需要居左显示 否则文字需要居中显示
         */
        if (contentMsg.length() > 15) {
            contentMsg = "      " + contentMsg;
            messageView.setGravity(Gravity.NO_GRAVITY);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
        messageView.setText(contentMsg);
    }

    private void hideRecentLayout() {
        View recentLayout = dialog.findViewById(ResourceHelper.getId(context,
                "pay_recent_linearlayout"
        ));
        recentLayout.setVisibility(View.GONE);
    }

    /**
     * Wires three channel buttons, each to its own start call on CurrentViewRegistry.currentView,
     * after which the dialog is dismissed. A click while currentView is null does nothing and
     * leaves the dialog open. The second button is wired only when the AppInstallChecker check
     * passes; otherwise its icon changes to the disabled drawable and the button is made
     * unclickable.
     */
    private void bindPayChannelButtons() {
        Button alipayButton = (Button) dialog.findViewById(ResourceHelper.getId(context, "btn_ali_pay"));
        Button gamecardButton = (Button) dialog.findViewById(ResourceHelper.getId(context, "btn_gamecard_pay"));
        Button quickpayButton = (Button) dialog.findViewById(ResourceHelper.getId(context, "btn_quick_pay"));
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentView is read at click time, not at the moment the listeners are bound.
                if (CurrentViewRegistry.currentView != null) {
                    CurrentViewRegistry.currentView.startAlipayOrder();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        if (AppInstallChecker.isWeChatInstalled(context)) {
            gamecardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CurrentViewRegistry.currentView != null) {
                        CurrentViewRegistry.currentView.startGameCardPay();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } else {
            ((ImageView) dialog.findViewById(ResourceHelper.getId(context, "pay_tencent_icon_iv"))).setImageResource(ResourceHelper.getDrawable(
                    context,
                    "pay_other_tencentmm_icon_unable"
            ));
            gamecardButton.setClickable(false);
        }
        quickpayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentViewRegistry.currentView != null) {
                    CurrentViewRegistry.currentView.startQuickpay();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no dialog has been built yet or when it is already closed, which is what
     * lets initDialog call it on the first show.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog of the object it was created for.
     */
    static class DismissClickListener implements View.OnClickListener {
        private final PayDialog owner;

        DismissClickListener(PayDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // The owner's dialog is null until its first show call, so a click before then does
            // nothing.
            if (owner.dialog != null) {
                owner.dialog.dismiss();
            }
        }
    }

}
