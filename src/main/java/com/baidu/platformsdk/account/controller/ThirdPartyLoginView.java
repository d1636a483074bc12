/*
 * Builds a login panel from a comma-separated list of type ids in ProtocolConfig2. Up to three
 * slots show the icon and label for each id. When there are more than three ids, two arrow buttons
 * page between the first three and the rest. Each page binding records the shown ids in
 * loginTypeIds, which onClick reads to route a slot tap through onLoginTypeClicked to a method on
 * a LoginBaiduViewNewControllerFt. A second row of two extra entries is shown or hidden from two
 * switch strings in the same configuration.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.model.AccountInfo;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.Logger;

import java.util.Hashtable;
import java.util.LinkedList;

public class ThirdPartyLoginView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Shared by every instance because it is static; onLoginTypeClicked drops a tap that comes
     * within 1000 ms of the last accepted one.
     */
    private static long lastClickTime = 0;

    private final ViewController controller;

    private View rootView;

    private ImageView ivOtherLoginLeft;
    private ImageView ivOtherLoginRight;

    private LinearLayout llLoginTypeOne;
    private LinearLayout llLoginTypeTwo;
    private LinearLayout llLoginTypeThree;
    private ImageView ivLoginTypeOne;
    private ImageView ivLoginTypeTwo;
    private ImageView ivLoginTypeThree;
    private TextView tvLoginTypeOne;
    private TextView tvLoginTypeTwo;
    private TextView tvLoginTypeThree;

    private LinearLayout llAppendLogin;
    private LinearLayout llAppendLoginLeft;
    private LinearLayout llAppendLoginRight;
    private View viewLineVertical;
    private View viewLineAcross;

    /**
     * Set from the configuration in setupLoginTypes and reused by the arrow taps; it stays null
     * when the configured list is empty.
     */
    private String[] loginTypes;
    private boolean initialized;

    // Indexed by the login type id from the server configuration
    private AccountInfo[] loginTypeItems = {
            new AccountInfo("bdp_account_login_baidu", "bdp_icon_baidu_big", 0),
            null,
            new AccountInfo("bdp_account_login_91", "bdp_icon_91_big", 2),
            null,
            null,
            null,
            new AccountInfo("bdp_account_login_wanke", "bdp_icon_wanke_big", 6),
            new AccountInfo("bdp_account_login_weixin", "bdp_icon_weixin_big", 7),
            new AccountInfo("bdp_account_login_qq", "bdp_icon_qq_big", 8) };

    /**
     * Holds type ids of bound slots, with the newest binding at the front; onClick reads positions
     * 0 to 2.
     */
    private LinkedList<Integer> loginTypeIds = new LinkedList<Integer>();

    public ThirdPartyLoginView(ViewController controller) {
        this.controller = controller;

        initViews();
    }

    /**
     * Inflates the layout, looks up every child view by resource name, then runs initialize. The
     * lookups must come first, because the setup methods call methods on these fields.
     */
    private void initViews() {
        Context ctx = controller.getContext();
        rootView = LayoutInflater.from(ctx).inflate(ResourceHelper.getLayout(ctx, "bdp_controller_account_third_party_login"), null);

        ivOtherLoginLeft = (ImageView) rootView.findViewById(ResourceHelper.getId(ctx, "iv_other_login_left"));
        ivOtherLoginRight = (ImageView) rootView.findViewById(ResourceHelper.getId(ctx, "iv_other_login_right"));

        llLoginTypeOne = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_login_type_one"));
        llLoginTypeTwo = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_login_type_two"));
        llLoginTypeThree = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_login_type_three"));

        ivLoginTypeOne = (ImageView) rootView.findViewById(ResourceHelper.getId(ctx, "iv_login_type_one"));
        ivLoginTypeTwo = (ImageView) rootView.findViewById(ResourceHelper.getId(ctx, "iv_login_type_two"));
        ivLoginTypeThree = (ImageView) rootView.findViewById(ResourceHelper.getId(ctx, "iv_login_type_three"));

        tvLoginTypeOne = (TextView) rootView.findViewById(ResourceHelper.getId(ctx, "tv_login_type_one"));
        tvLoginTypeTwo = (TextView) rootView.findViewById(ResourceHelper.getId(ctx, "tv_login_type_two"));
        tvLoginTypeThree = (TextView) rootView.findViewById(ResourceHelper.getId(ctx, "tv_login_type_three"));

        llAppendLogin = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_append_login"));
        llAppendLoginLeft = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_append_login_left"));
        llAppendLoginRight = (LinearLayout) rootView.findViewById(ResourceHelper.getId(ctx, "ll_append_login_right"));
        viewLineVertical = rootView.findViewById(ResourceHelper.getId(ctx, "view_line_vertical"));
        viewLineAcross = rootView.findViewById(ResourceHelper.getId(ctx, "view_line_across"));

        initialize();
    }

    private void initialize() {
        setupLoginTypes();
        setupAppendLogin();
    }

    private void setupLoginTypes() {
        llLoginTypeOne.setOnClickListener(this);
        llLoginTypeTwo.setOnClickListener(this);
        llLoginTypeThree.setOnClickListener(this);

        ivOtherLoginLeft.setOnClickListener(this);
        ivOtherLoginRight.setOnClickListener(this);

        // Example: "0,8,7,2" splits into four entries, more than three, so showRightPage binds the
        // first three to the slots and shows the right arrow. A tap on that arrow moves to the
        // page holding the fourth.
        String loginTypeParam = ProtocolConfig2.getInstance().getLoginList();
        if (TextUtils.isEmpty(loginTypeParam)) {
            return;
        }

        loginTypes = loginTypeParam.split(",");
        // Three or fewer ids fit on one page, with both arrows hidden.
        if (loginTypes == null || loginTypes.length <= 3) {
            layoutTypesSinglePage(loginTypes);
        } else {
            showRightPage(loginTypes);
        }
    }

    /**
     * Shows the second page: left arrow visible, right arrow hidden, and one slot per id past the
     * third. Example: five ids give num 2, so slots one and two show and bind ids four and five.
     * With more than six ids no case matches, so the slots keep their earlier visibility, and ids
     * past the sixth fill no slot.
     */
    private void layoutTypesLeftPage(String[] loginTypes) {
        if (ivOtherLoginLeft != null) {
            ivOtherLoginLeft.setVisibility(View.VISIBLE);
        }
        if (ivOtherLoginRight != null) {
            ivOtherLoginRight.setVisibility(View.INVISIBLE);
        }

        if (loginTypes == null) {
            return;
        }

        int num = loginTypes.length - 3;
        if (num <= 0) {
            return;
        }

        switch (num) {
            case 1:
                setGroupVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
            case 2:
                setGroupVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                break;
            case 3:
                setGroupVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
        }

        bindLoginTypes(1, loginTypes);
    }

    /**
     * Shows the first page: right arrow visible, left arrow hidden, all three slots visible, and
     * the first three ids bound. It runs at setup when there are more than three ids, and again
     * whenever the left arrow is tapped.
     */
    private void showRightPage(String[] loginTypes) {
        if (ivOtherLoginLeft != null) {
            ivOtherLoginLeft.setVisibility(View.INVISIBLE);
        }
        if (ivOtherLoginRight != null) {
            ivOtherLoginRight.setVisibility(View.VISIBLE);
        }

        setGroupVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        bindLoginTypes(0, loginTypes);
    }

    /**
     * Takes visibility constants for slots one, two and three in that order; a null slot is
     * skipped.
     */
    private void setGroupVisibility(int one, int two, int three) {
        if (llLoginTypeTwo != null) {
            llLoginTypeTwo.setVisibility(two);
        }
        if (llLoginTypeThree != null) {
            llLoginTypeThree.setVisibility(three);
        }
        if (llLoginTypeOne != null) {
            llLoginTypeOne.setVisibility(one);
        }
    }

    // Page 0 binds the first three configured types, page 1 the ones after them
    private void bindLoginTypes(int page, String[] loginTypes) {
        // Page 0 starts at position 0 and page 1 at position 3. Positions 0 and 3 go to slot one,
        // 1 and 4 to slot two, and 2 and 5 to slot three. Page 0 stops on reaching position 3.
        if (loginTypes == null || controller == null) {
            return;
        }
        for (int i = ((page == 1) ? 3 : 0); i < loginTypes.length; ++i) {
            if (controller == null) {
                return;
            }
            if (page == 0 && i == 3) {
                return;
            }

            String typeString = loginTypes[i];
            int type = 0;
            try {
                // A type that does not parse falls back to 0, the first table entry. A number
                // outside the table's nine entries is treated as a type with no entry.
                type = Integer.parseInt(typeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: "8" selects the entry at index 8, while "1" or "12" gives null.
            AccountInfo loginType = (type >= 0 && type < loginTypeItems.length) ? loginTypeItems[type] : null;
            // The first id without an entry ends the whole binding, so later slots keep whatever
            // they showed before.
            if (loginType == null) {
                return;
            }

            if (i == 0 || i == 3) {
                if (ivLoginTypeOne != null) {
                    ivLoginTypeOne.setImageResource(ResourceHelper.getDrawable(controller.getContext(),
                            loginType.getToken()));
                }
                if (tvLoginTypeOne != null) {
                    tvLoginTypeOne.setText(ResourceHelper.getString(controller.getContext(), loginType.getName()));
                }
                // Only a slot holding type 0 gets this object as its touch listener; onTouch
                // returns false, so clicks still reach onClick.
                if (loginType.getType() == 0) {
                    llLoginTypeOne.setOnTouchListener(this);
                } else {
                    llLoginTypeOne.setOnTouchListener(null);
                }
                // Inserting at 0, 1 and 2, rather than replacing, puts the newest page's ids at
                // the front for onClick to read. Ids from earlier bindings shift back and stay in
                // the list. In each call slot one is inserted before slots two and three, so each
                // insert index is within the list's size.
                loginTypeIds.add(0, loginType.getType());
            } else if (i == 1 || i == 4) {
                if (ivLoginTypeTwo != null) {
                    ivLoginTypeTwo.setImageResource(ResourceHelper.getDrawable(controller.getContext(),
                            loginType.getToken()));
                }
                if (tvLoginTypeTwo != null) {
                    tvLoginTypeTwo.setText(ResourceHelper.getString(controller.getContext(), loginType.getName()));
                }
                if (loginType.getType() == 0) {
                    llLoginTypeTwo.setOnTouchListener(this);
                } else {
                    llLoginTypeTwo.setOnTouchListener(null);
                }
                loginTypeIds.add(1, loginType.getType());
            } else if (i == 2 || i == 5) {
                if (ivLoginTypeThree != null) {
                    ivLoginTypeThree.setImageResource(ResourceHelper.getDrawable(controller.getContext(),
                            loginType.getToken()));
                }
                if (tvLoginTypeThree != null) {
                    tvLoginTypeThree.setText(ResourceHelper.getString(controller.getContext(), loginType.getName()));
                }
                if (loginType.getType() == 0) {
                    llLoginTypeThree.setOnTouchListener(this);
                } else {
                    llLoginTypeThree.setOnTouchListener(null);
                }
                loginTypeIds.add(2, loginType.getType());
            }
        }
    }

    /**
     * Hides both arrows and shows one slot per id for one to three ids. With zero ids, which a
     * list of only commas produces, no case matches and nothing is bound.
     */
    private void layoutTypesSinglePage(String[] loginTypes) {
        if (ivOtherLoginLeft != null) {
            ivOtherLoginLeft.setVisibility(View.INVISIBLE);
        }
        if (ivOtherLoginRight != null) {
            ivOtherLoginRight.setVisibility(View.INVISIBLE);
        }

        int num = loginTypes.length;
        switch (num) {
            case 1:
                setGroupVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
            case 2:
                setGroupVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                break;
            case 3:
                setGroupVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
        }
        bindLoginTypes(0, loginTypes);
    }

    private void setupAppendLogin() {
        llAppendLoginLeft.setOnClickListener(this);
        llAppendLoginRight.setOnClickListener(this);

        // The first switch drives the left extra entry and the second drives the right one.
        String appendOne = ProtocolConfig2.getInstance().getPrimaryEntrySwitch();
        String appendTwo = ProtocolConfig2.getInstance().getSecondaryEntrySwitch();
        updateAppendVisibility(appendOne, appendTwo);
    }

    /**
     * Both switches empty or "0", in any mix, hides the row; both "1" shows all of it. Otherwise a
     * "0" or empty second switch shows only the left entry, and a "0" or empty first switch shows
     * only the right. Example: "1" and "" show the left entry alone, while "1" and "2" match no
     * rule and leave the layout as inflated.
     */
    private void updateAppendVisibility(String one, String two) {
        if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
            hideAppend();
            return;
        }

        if (TextUtils.equals(one, "0") && TextUtils.equals(two, "0")) {
            hideAppend();
            return;
        }

        if (TextUtils.equals(one, "0") && TextUtils.isEmpty(two)) {
            hideAppend();
            return;
        }

        if (TextUtils.isEmpty(one) && TextUtils.equals(two, "0")) {
            hideAppend();
            return;
        }

        if (TextUtils.equals(one, "1") && TextUtils.equals(two, "1")) {
            showAllAppend();
            return;
        }

        // The earlier checks have returned unless the first switch is neither empty nor "0" here.
        // The row container and horizontal line keep their current visibility.
        if (TextUtils.equals(two, "0") || TextUtils.isEmpty(two)) {
            if (llAppendLoginLeft != null) {
                llAppendLoginLeft.setVisibility(View.VISIBLE);
            }
            if (llAppendLoginRight != null) {
                llAppendLoginRight.setVisibility(View.GONE);
            }
            if (viewLineVertical != null) {
                viewLineVertical.setVisibility(View.GONE);
            }
            return;
        }

        if (TextUtils.equals(one, "0") || TextUtils.isEmpty(one)) {
            if (llAppendLoginLeft != null) {
                llAppendLoginLeft.setVisibility(View.GONE);
            }
            if (llAppendLoginRight != null) {
                llAppendLoginRight.setVisibility(View.VISIBLE);
            }
            if (viewLineVertical != null) {
                viewLineVertical.setVisibility(View.GONE);
            }
        }
    }

    private void showAllAppend() {
        if (viewLineVertical != null) {
            viewLineVertical.setVisibility(View.VISIBLE);
        }
        if (llAppendLogin != null) {
            llAppendLogin.setVisibility(View.VISIBLE);
        }
        if (llAppendLoginLeft != null) {
            llAppendLoginLeft.setVisibility(View.VISIBLE);
        }
        if (llAppendLoginRight != null) {
            llAppendLoginRight.setVisibility(View.VISIBLE);
        }
        if (viewLineAcross != null) {
            viewLineAcross.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the row container and both lines but leaves the two entries' own visibility as it was.
     */
    private void hideAppend() {
        if (viewLineVertical != null) {
            viewLineVertical.setVisibility(View.GONE);
        }
        if (llAppendLogin != null) {
            llAppendLogin.setVisibility(View.GONE);
        }
        if (viewLineAcross != null) {
            viewLineAcross.setVisibility(View.GONE);
        }
    }

    /**
     * The constructor has already inflated the view, so this rebuild runs only if rootView was
     * cleared.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }

    private void onLoginTypeClicked(int type) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the 1000 ms gap
        // holds even if the clock is set back.
        long currTime = SystemClock.elapsedRealtime();
        if (currTime - lastClickTime < 1000) {
            Logger.debug("BaiduPlatformSDK", "login too often");
            return;
        }
        lastClickTime = currTime;

        // Only ids 0, 8, 7 and 2 are routed. Any other id, such as 6, or a controller of another
        // type, does nothing beyond updating lastClickTime.
        if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
            switch (type) {
                case 0:
                    ((LoginBaiduViewNewControllerFt) controller).onBaiduLoginClick();
                    break;
                case 8:
                    ((LoginBaiduViewNewControllerFt) controller).onQqLoginClick();
                    break;
                case 7:
                    ((LoginBaiduViewNewControllerFt) controller).onWeixinLoginClick();
                    break;
                // For id 2 a hint is shown with two strings resolved from resource names through
                // the activity.
                case 2:
                    ((LoginBaiduViewNewControllerFt) controller).show91Hint(controller.getActivity().getString(ResourceHelper
                            .getString(controller.getContext(), "bdp_91_login_bdphelp")), controller.getActivity()
                            .getString(ResourceHelper.getString(controller.getContext(),
                                    "bdp_paycenter_credit_dialog_close")));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Arrow taps log an analytics action and then switch pages: the left arrow returns to the
        // first three ids and the right arrow moves to the rest.
        if (view == ivOtherLoginLeft) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "variety_login_left");
            AnalyticsLogger.log("sdkvdetail", params);

            if (controller != null && (controller.getActivity() != null)) {
                ActionTracker.getInstance(controller.getActivity()).track("variety_login_left");
            }

            showRightPage(loginTypes);
        } else if (view == ivOtherLoginRight) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "variety_login_right");
            AnalyticsLogger.log("sdkvdetail", params);

            if (controller != null && (controller.getActivity() != null)) {
                ActionTracker.getInstance(controller.getActivity()).track("variety_login_right");
            }

            layoutTypesLeftPage(loginTypes);
        } else if (view == llAppendLoginLeft) {
            if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).loginAsGuest();
            }
        } else if (view == llAppendLoginRight) {
            if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).showKkInstall();
            }
        } else if (view == llLoginTypeOne) {
            // The size check skips the tap when nothing has been bound yet, for example when the
            // configured list was empty or its first id had no table entry.
            if (loginTypeIds != null && loginTypeIds.size() >= 1) {
                onLoginTypeClicked(loginTypeIds.get(0));
            }
        } else if (view == llLoginTypeTwo) {
            if (loginTypeIds != null && loginTypeIds.size() >= 2) {
                onLoginTypeClicked(loginTypeIds.get(1));
            }
        } else if (view == llLoginTypeThree) {
            if (loginTypeIds != null && loginTypeIds.size() >= 3) {
                onLoginTypeClicked(loginTypeIds.get(2));
            }
        }
    }
}
