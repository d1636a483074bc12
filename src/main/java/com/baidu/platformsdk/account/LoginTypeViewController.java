/*
 * Drives the account login screen. onCreateView finds the widgets. onInitView builds one view
 * object per login and register form, opens the login form named by ProtocolConfig2's default
 * login page, and wires every click. Each show method hides the keyboard, sets the title and logo,
 * swaps its form into container and calls updateLoginTypeViews. That method rebuilds the row of
 * alternative login icons from the protocol's login list and leaves out the current type. The
 * register link toggles between the configured register form and the username form, and
 * onBackPressed leaves register mode by reopening the login form recorded in loginType.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.controller.AccountLoginView;
import com.baidu.platformsdk.account.controller.AccountLoginView2;
import com.baidu.platformsdk.account.controller.BaiduPhoneLoginView;
import com.baidu.platformsdk.account.controller.DkPhoneRegisterController;
import com.baidu.platformsdk.account.controller.BridetraPhoneLoginView;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;

/**
 * Account login screen. It swaps one login or register view at a time into container, with a
 * collapsible row of icons for the other login types listed in the protocol config. loginType
 * records the login view in use: 1 Bridetra username, 2 the 91 login, 4 Bridetra phone.
 */
public class LoginTypeViewController extends ViewController {

    private TextView titleText;
    private ImageView backButton;
    private ImageView logoImage;
    private ImageView closeButton;
    private LinearLayout container;

    private ImageView bdLoginIcon;
    private ImageView dkLoginIcon;
    private ImageView ninetyOneLoginIcon;
    private ImageView phoneLoginIcon;
    private TextView otherLoginLink;
    private ImageView arrowImage;
    private LinearLayout arrowContainer;
    private TextView registerLink;
    private LinearLayout otherLoginContainer;
    /**
     * True while the alternative icons are shown; updateLoginTypeViews is its only writer, and the
     * arrow click flips it through that method.
     */
    private boolean isOtherLoginExpanded = false;
    /**
     * Stays 0 until the config or a click sets it. A parsed config value is stored as it is, so 0
     * or an unknown number can remain, but 3 is replaced by 4 once showPhoneLogin runs.
     */
    private int loginType = 0;
    /**
     * Refreshed from the protocol's login list each time the row is expanded. It is matched by
     * substring with contains, unlike the phone click handler, which splits the list on commas.
     */
    private String supportedLoginTypes;

    private AccountLoginView login91Controller;
    private AccountLoginView2 dkLoginController;
    private BaiduPhoneLoginView baiduLoginController;
    private BridetraPhoneLoginView dkPhoneLoginController;
    private BridetraRegisterController2 dkUsernameRegisterController;
    private DkPhoneRegisterController dkPhoneRegisterController;
    /**
     * Set by the two register methods and cleared by every login method; onBackPressed acts only
     * while it is true.
     */
    private boolean isRegisterMode;
    /**
     * Chooses what the next register-link click does: true opens the configured register form,
     * false opens the username form. Starts true and is reset to true on back.
     */
    private boolean isRegisterByUsername = true;

    public LoginTypeViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper
                .getLayout(activity, "bdp_view_controller_account_login_baidu"), null);

        backButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgBack"));
        titleText = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTitle"));
        logoImage = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_top"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        container = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "linView"));
        bdLoginIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_bd_Login"));
        dkLoginIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_dk_Login"));
        ninetyOneLoginIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_91_Login"));
        phoneLoginIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_phone_Login"));
        otherLoginLink = (TextView) view.findViewById(ResourceHelper.getId(activity, "tv_change_login_type"));
        arrowImage = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_arrow"));
        arrowContainer = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "ll_img_arrow"));
        registerLink = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtCreateAccount"));
        otherLoginContainer = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "ll_other_login"));

        return view;
    }

    @Override
    protected void onResume(boolean firstResume, Bundle arguments) {
        // onScreenOrientationChanged runs once, on the first resume; later resumes do nothing
        // here.
        if (firstResume) {
            onScreenOrientationChanged();
        }
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // All six form views are created before the default page is opened, because each show
        // method adds one of them to container.
        login91Controller = new AccountLoginView(this, false);
        dkLoginController = new AccountLoginView2(this, false);
        baiduLoginController = new BaiduPhoneLoginView(this, false);
        dkPhoneLoginController = new BridetraPhoneLoginView(this, false);
        dkUsernameRegisterController = new BridetraRegisterController2(this, false);
        dkPhoneRegisterController = new DkPhoneRegisterController(this, false);

        // Only types 1, 2, 3 and 4 put a view in container below; any other value leaves it empty.
        container.removeAllViews();

        // 根据配置决定使用哪个登录页面 0-百度登录 1-多酷用户名登录 2-91登录 3-百度手机登录 4-多酷手机登录
        String preferLoginType = ProtocolConfig2.getInstance().getDefaultLoginPage();
        // An empty or missing setting leaves loginType at 0 and container empty until the user
        // picks a type.
        if (!TextUtils.isEmpty(preferLoginType)) {
            // The value must be numeric, or parseInt throws NumberFormatException. Example: "4"
            // opens the Bridetra phone view and sets loginType to 4.
            loginType = Integer.parseInt(preferLoginType);
            switch (loginType) {
                case 1: // 多酷用户名登录
                    showBridetraLogin();
                    break;
                case 2: // 91登录
                    show91Login();
                    break;
                case 3: // 百度手机登录
                    // Type 3 also ends in the Bridetra phone view, and loginType becomes 4.
                    showPhoneLogin();
                    break;
                case 4: // 多酷手机登录
                    showBridetraPhoneLogin();
                    break;
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the register methods make the back arrow visible, and onBackPressed
                // consumes the press only in register mode.
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(95));
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(96));
                finishActivityFromController();
            }
        });
        // 点击百度
        bdLoginIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 点击多酷用户名登录
        dkLoginIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(5));
                showBridetraLogin();
            }
        });

        // 点击91用户名登录
        ninetyOneLoginIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(4));
                show91Login();
            }
        });
        // 点击手机登录
        phoneLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据协议判断手机登录支持类别
                String loginSupportTypes = ProtocolConfig2.getInstance().getLoginList();
                // Entries are compared whole with equals after the comma split, so an entry with
                // surrounding spaces such as " 4" is not taken as 4.
                String[] loginList = loginSupportTypes.split(",");
                if (loginList == null || loginList.length <= 0) {
                    return;
                }
                // Entries are checked in list order and the first "3" or "4" wins; both open the
                // Bridetra phone view. A list with neither does nothing.
                for (int i = 0; i < loginList.length; i++) {
                    if (loginList[i].equals("3")) {
                        // 百度手机登陆
                        showPhoneLogin();
                        return;
                    } else if (loginList[i].equals("4")) {
                        // 多酷手机登陆
                        showBridetraPhoneLogin();
                        return;
                    }
                }
            }
        });
        // 点击其他方式登录
        updateLoginTypeViews(false, loginType);
        otherLoginLink.setText(ResourceHelper.getString(getContext(), "bdp_account_other_login"));
        otherLoginLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link only expands the row; collapsing is left to the arrow, which toggles.
                updateLoginTypeViews(true, loginType);
            }
        });
        // 点击箭头
        arrowContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles from the stored flag and passes the current loginType, so the icon for
                // the current type stays hidden.
                updateLoginTypeViews(!isOtherLoginExpanded, loginType);
            }
        });
        // 设置注册
        setupRegisterLink();
    }

    @Override
    public boolean onBackPressed() {
        // Outside register mode the press is not consumed, so the caller handles back.
        if (isRegisterMode) {
            if (registerLink != null) {
                // Resetting the toggle means the next register-link click opens the configured
                // register form again. The link now shows the fast-play text rather than the text
                // set in setupRegisterLink.
                isRegisterByUsername = true;
                registerLink.setText(ResourceHelper.getString(getActivity(), "bdp_account_fast_play"));
            }

            if (otherLoginContainer != null) {
                otherLoginContainer.setVisibility(View.VISIBLE);
                // Undoes the hiding done by both register methods.
                closeButton.setVisibility(View.VISIBLE);
            }
            // Reopening the recorded form clears isRegisterMode inside the show method, and that
            // method also expands the icon row.
            switch (loginType) {
                case 1:
                    // 多酷用户名登录
                    showBridetraLogin();
                    break;
                case 2:
                    // 91登录
                    show91Login();
                    break;
                case 3:
                    // 百度手机登录
                    showPhoneLogin();
                    break;
                case 4:
                    // 多酷手机登录
                    showBridetraPhoneLogin();
                    break;
                default:
                    // No login view was shown: back leaves register mode with the empty container
                    // the screen started with.
                    isRegisterMode = false;
                    container.removeAllViews();
                    break;
            }
            // Back is consumed here whatever loginType holds.
            return true;
        }
        return false;
    }

    /**
     * 显示91用户名登录
     */
    private void show91Login() {
        // Same sequence as the other show methods: the keyboard is hidden first, register mode is
        // left, the form is swapped in, loginType is recorded, and the icon row is expanded
        // without the 91 icon.
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_title_91"));
        logoImage.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_91"));
        backButton.setVisibility(View.INVISIBLE); // 禁用后退按钮

        // Clearing first detaches whichever form is there, including this same view, because
        // adding a view that still has a parent throws.
        container.removeAllViews();
        container.addView(login91Controller.getView());
        loginType = 2;
        updateLoginTypeViews(true, 2);
        /** 统计 */
        ActionTracker.getInstance(getActivity()).track("login_91");
    }

    /**
     * 显示多酷用户名登录
     */
    private void showBridetraLogin() {
        // Example: with a login list of "1,2,4" the expanded row then shows the 91 and phone
        // icons. The Bridetra icon is current and the Baidu icon has no "0" in the list, so both
        // are hidden.
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_title_dk"));
        logoImage.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        backButton.setVisibility(View.INVISIBLE); // 禁用后退按钮

        container.removeAllViews();
        container.addView(dkLoginController.getView());
        loginType = 1;
        updateLoginTypeViews(true, 1);
        /** 统计 */
        ActionTracker.getInstance(getActivity()).track("login_bridetra");
    }

    /**
     * 显示手机号登录
     */
    private void showPhoneLogin() {
        // Type 3 shares the Bridetra phone view, so loginType ends as 4.
        showBridetraPhoneLogin();
    }

    /**
     * 显示多酷手机号登录
     */
    private void showBridetraPhoneLogin() {
        // Both phone login types end here, so the phone icon is hidden for either of them.
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_by_phone_dk"));
        logoImage.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        backButton.setVisibility(View.INVISIBLE); // 禁用后退按钮

        container.removeAllViews();
        container.addView(dkPhoneLoginController.getView());
        // Stores 4 even when reached through type 3, so onBackPressed and the icon row treat both
        // types the same.
        loginType = 4;
        updateLoginTypeViews(true, 4);
        /** 统计 */
        ActionTracker.getInstance(getActivity()).track("login_duokuphone");
    }

    /**
     * 显示多酷手机号注册
     */
    private void showRegisterByPhone() {
        getViewControllerManager().hideSoftInput();
        // loginType is left alone, so back returns to the login form that was open before
        // registering.
        isRegisterMode = true;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_phone_dk"));
        logoImage.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));

        // The back arrow is shown, and the close button and icon row are hidden; onBackPressed
        // restores the latter two.
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        otherLoginContainer.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        container.addView(dkPhoneRegisterController.getView());
        /** 统计 */
        ActionTracker.getInstance(getActivity()).track("register_duokuphone");
    }

    /**
     * 显示多酷用户名注册
     */
    private void showRegisterByUsername() {
        // Makes the same layout changes as showRegisterByPhone, but with the username register
        // form.
        getViewControllerManager().hideSoftInput();
        isRegisterMode = true;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_username_dk"));
        logoImage.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));

        backButton.setVisibility(View.VISIBLE);
        otherLoginContainer.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        container.addView(dkUsernameRegisterController.getView());
        /** 统计 */
        ActionTracker.getInstance(getActivity()).track("register_bridetra ");
    }

    /**
     * 切换其他登录方式图标，显示当前登录方式以外的其他支持的登录方式
     */
    private void updateLoginTypeViews(boolean isOtherLoginSwitched, int defaultLoginType) {
        // The flag is stored before branching, so the arrow click always toggles from the state
        // last drawn.
        isOtherLoginExpanded = isOtherLoginSwitched;
        // 默认切换其他登录方式显示
        if (isOtherLoginExpanded) {
            otherLoginLink.setVisibility(View.GONE);
            arrowImage.setImageResource(ResourceHelper
                    .getDrawable(getContext(), "bdp_icon_login_arrow_left"));
            // 获取支持的登录类型
            supportedLoginTypes = ProtocolConfig2.getInstance().getLoginList();

            // The null checks allow for a layout without some icon. Each icon that is present is
            // shown only if it is not the current type and its digit appears in the login list.
            if (bdLoginIcon != null) {
                // 当前为百度登录则不显示
                if (defaultLoginType == 0) {
                    bdLoginIcon.setVisibility(View.GONE);
                } else {
                    // 排除当前登陆类型，显示其他所有支持登陆方式
                    if (supportedLoginTypes.contains(String.valueOf(0))) {
                        bdLoginIcon.setVisibility(View.VISIBLE);
                    } else {
                        bdLoginIcon.setVisibility(View.GONE);
                    }
                }
            }

            if (dkLoginIcon != null) {
                if (defaultLoginType == 1) {
                    dkLoginIcon.setVisibility(View.GONE);
                } else {
                    if (supportedLoginTypes.contains(String.valueOf(1))) {
                        dkLoginIcon.setVisibility(View.VISIBLE);
                    } else {
                        dkLoginIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (ninetyOneLoginIcon != null) {
                if (defaultLoginType == 2) {
                    ninetyOneLoginIcon.setVisibility(View.GONE);
                } else {
                    if (supportedLoginTypes.contains(String.valueOf(2))) {
                        ninetyOneLoginIcon.setVisibility(View.VISIBLE);
                    } else {
                        ninetyOneLoginIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (phoneLoginIcon != null) {
                // One phone icon stands for both 3 and 4, so it is hidden when either is current
                // and shown when either is supported.
                if (defaultLoginType == 3 || defaultLoginType == 4) {
                    phoneLoginIcon.setVisibility(View.GONE);
                } else {
                    // 百度手机登录，多酷手机登录都不支持，都不显示
                    if (supportedLoginTypes.contains(String.valueOf(3)) || supportedLoginTypes.contains(String.valueOf(4))) {
                        phoneLoginIcon.setVisibility(View.VISIBLE);
                    } else {
                        phoneLoginIcon.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            // Collapsed: the link is shown and every icon is hidden, whatever the login list
            // holds.
            otherLoginLink.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(ResourceHelper.getDrawable(getActivity(), "bdp_icon_login_arrow_right"));
            if (bdLoginIcon != null) {
                bdLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.GONE);
            }
            if (ninetyOneLoginIcon != null) {
                ninetyOneLoginIcon.setVisibility(View.GONE);
            }
            if (phoneLoginIcon != null) {
                phoneLoginIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示注册页面
     */
    public void showRegisterPage() {
        // Only 0 (username form) and 2 (phone form) open anything; other numbers, including 1,
        // leave the screen unchanged. A non-numeric setting makes parseInt throw
        // NumberFormatException.
        String resigterType = ProtocolConfig2.getInstance().getRegistDefault();
        if (!TextUtils.isEmpty(resigterType)) {
            int sortMode = Integer.parseInt(resigterType);
            switch (sortMode) {
                case 0: // 0：多酷用户名注册
                    showRegisterByUsername();
                    break;
                case 2: // 多酷手机注册
                    showRegisterByPhone();
                    break;
            }
        }
    }

    /**
     * 快速注册链接
     */
    private void setupRegisterLink() {
        // This is the first label; onBackPressed later sets a different one, the fast-play text,
        // when leaving register mode.
        registerLink.setText(ResourceHelper.getString(getActivity(), "bdp_account_username_register"));
        registerLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注册过程中的切换，隐藏其他登录方式
                if (isRegisterByUsername) {
                    isRegisterByUsername = !isRegisterByUsername;
                    showRegisterPage();
                    // The label is set after showRegisterPage, so it changes even when the config
                    // opens nothing.
                    registerLink.setText(ResourceHelper.getString(getActivity(), "bdp_account_reg_user_name"));
                } else {
                    // 切换到用户名注册
                    isRegisterByUsername = !isRegisterByUsername;
                    // The label depends on the config, but the username form opens in every case.
                    // For values other than 1 and 2 the label keeps its previous text.
                    String resigterType = ProtocolConfig2.getInstance().getRegistDefault();
                    if (!TextUtils.isEmpty(resigterType)) {
                        int sortMode = Integer.parseInt(resigterType);
                        switch (sortMode) {
                            case 1:
                                registerLink.setText(ResourceHelper.getString(getActivity(), "bdp_account_reg_user_use_bd"));
                                break;
                            case 2: // 多酷手机注册
                                registerLink.setText(ResourceHelper.getString(getActivity(), "bdp_account_reg_user_use_dkphone"));
                                break;
                        }
                    }
                    showRegisterByUsername();
                }
            }
        });

    }

}
