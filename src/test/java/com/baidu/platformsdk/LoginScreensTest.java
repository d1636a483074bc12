/*
 * Drives the passport screens under Robolectric against the server held by the passport rule. Each
 * test seeds that server or ProtocolConfig2, then opens a screen, either through BDPlatformSDK
 * into LoginActivity or on a separate ViewControllerManager host. It types into and taps views by
 * their resource names through Screens. Replies arrive asynchronously, so the tests poll with
 * await until the server's records, the latest toast or dialog, or the view tree reach the
 * expected state. Outcomes are checked through Result objects and by logging in again through
 * PassportApi.
 */
package com.baidu.platformsdk;

import static com.baidu.platformsdk.Screens.await;
import static com.baidu.platformsdk.Screens.awaitFinished;
import static com.baidu.platformsdk.Screens.awaitLoginActivity;
import static com.baidu.platformsdk.Screens.tap;
import static com.baidu.platformsdk.Screens.type;
import static com.baidu.platformsdk.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.platformsdk.PassportStandInRule.Result;
import com.baidu.platformsdk.account.BaiduRegisterController;
import com.baidu.platformsdk.account.BridetraRegisterController2;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.PasswordSetController;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.server.PassportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The passport screens in LoginActivity, against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule, with a
     * context and a server that start without accounts.
     */
    @Rule
    public PassportStandInRule passport = new PassportStandInRule();

    /**
     * ProtocolConfig2 is a singleton, so guest support and the bind switch set by one test would
     * otherwise carry into the next.
     */
    @After
    public void resetConfig() {
        ProtocolConfig2.getInstance().setSupportGuest(null);
        ProtocolConfig2.getInstance().setBindEnabled(false);
    }

    /**
     * Resolves the string resource by name, so the assertions compare against the same text the
     * screens display.
     */
    private String text(String name) {
        return passport.context.getString(ResourceHelper.getString(passport.context, name));
    }

    /**
     * Asks the SDK to log in and waits for LoginActivity to open; the given result is filled in
     * when the flow ends.
     */
    private ActivityController<LoginActivity> openLogin(Result<Void> result) {
        BDPlatformSDK.getInstance().login(passport.context, result);
        return awaitLoginActivity();
    }

    /**
     * Logs in without the UI: the server sends a code to the phone, and that code is passed
     * straight back. The failure message is the reply's desc, and each call leaves a history
     * entry.
     */
    private void loginByPhoneCode(String phone) {
        Result<Object> login = new Result<Object>();
        PassportApi.loginByPhoneCode(passport.context, phone, passport.server.sendPhoneCode(phone), login);
        assertEquals(login.desc, 0, PassportStandInRule.await(login).code);
    }

    /**
     * Polls because the toast for a server reply comes after the reply arrives. Local checks toast
     * at once, which is why the empty-field assertions below read the toast directly.
     */
    private void awaitToast(final String text) {
        await("toast " + text, new Screens.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A screen host of its own, for the screens that no flow of LoginActivity opens. */
    private ViewControllerManager screenHost() {
        // The activity is fully set up, and the frame becomes its content, so controllers shown on
        // this host attach their views to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return new ViewControllerManager(activity, container);
    }

    /**
     * Guest login through the API, required to succeed with code 0.
     */
    private void guestLogin() {
        Result<Object> guest = new Result<Object>();
        PassportApi.guestAutoLogin(passport.context, guest);
        assertEquals(0, PassportStandInRule.await(guest).code);
    }

    /**
     * The latest dialog is taken to be the loading dialog. A null means no dialog has been shown
     * yet, so waiting goes on until one exists and is no longer showing.
     */
    private void awaitLoadingHidden() {
        await("loading hidden", new Screens.Condition() {
            @Override
            public boolean holds() {
                Dialog loading = ShadowDialog.getLatestDialog();
                return loading != null && !loading.isShowing();
            }
        });
    }

    /**
     * Proves that the server now holds this account with this password, by logging in with them
     * outside the screens.
     */
    private void assertLogsIn(String userName, String password) {
        Result<Object> login = new Result<Object>();
        PassportApi.loginWithPassword(passport.context, userName, password, login);
        assertEquals(login.desc, 0, PassportStandInRule.await(login).code);
    }

    /**
     * Only the variation bits are compared, via TYPE_MASK_VARIATION, so the text class bits don't
     * matter. Two taps on imgPasswordShow must go from hidden to visible and back to hidden.
     */
    private static void assertEyeShowsThenHides(Activity activity, String field) {
        EditText password = Screens.view(activity, field);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        tap(activity, "imgPasswordShow");
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        tap(activity, "imgPasswordShow");
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    /**
     * Holds once the server has recorded a code sent to this number.
     */
    private void awaitCode(final String to) {
        await("code sent to " + to, new Screens.Condition() {
            @Override
            public boolean holds() {
                return passport.server.codeSentTo(to) != null;
            }
        });
    }

    /**
     * The checks come in order: an empty account is reported first, then an empty password, and
     * only then does the server judge the password. A wrong password leaves the activity open and
     * nobody logged in.
     */
    @Test
    public void emptyFieldAndWrongPasswordShowTheScreensMessages() {
        passport.server.addUser("alice", "secret");
        ActivityController<LoginActivity> screen = openLogin(new Result<Void>());

        tap(screen.get(), "btnLogin");
        assertEquals(text("bdp_error_empty_username"), ShadowToast.getTextOfLatestToast());
        type(screen.get(), "edtAccount", "alice");
        tap(screen.get(), "btnLogin");
        assertEquals(text("bdp_error_empty_password"), ShadowToast.getTextOfLatestToast());
        type(screen.get(), "edtPass", "guess");
        tap(screen.get(), "btnLogin");
        awaitToast("wrong password");
        assertFalse(screen.get().isFinishing());
        assertFalse(PassportApi.isLogined(passport.context));
    }

    @Test
    public void guestLoginFromTheStartScreen() throws Exception {
        // The server answers the guest configuration with support_guest "1", which the guest
        // button's flow depends on.
        passport.server.guestConfig = new JSONObject().put("support_guest", "1");
        Result<Void> result = new Result<Void>();
        ActivityController<LoginActivity> screen = openLogin(result);

        tap(screen.get(), "btnGuestLogin");
        // The Result is filled only as the activity finishes, so done and code are checked after
        // awaitFinished.
        awaitFinished(screen);

        assertTrue(result.done);
        assertEquals(0, result.code);
        assertTrue(BDPlatformSDK.getInstance().getLoginUserInternal(passport.context).isGuest());
    }

    @Test
    public void guestBecomesFullMemberByPhoneCodeLogin() {
        // The account must be a guest before guestToFullMember. The screen that follows asks for a
        // phone number and a code.
        guestLogin();

        Result<Void> result = new Result<Void>();
        BDPlatformSDK.getInstance().guestToFullMember(passport.context, result, 1);
        ActivityController<LoginActivity> screen = awaitLoginActivity();
        type(screen.get(), "edtPhone", "13800002222");
        tap(screen.get(), "btnGetVerifycode");
        awaitCode("13800002222");
        // The code is read from the server's record, as a user would read it from the message.
        type(screen.get(), "edtVerifycode", passport.server.codeSentTo("13800002222"));
        tap(screen.get(), "btnReg");
        awaitFinished(screen);

        assertEquals(0, result.code);
        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(passport.context);
        assertFalse(user.isGuest());
        // After the upgrade, the user is no longer a guest and shows the phone number as its
        // display name.
        assertEquals("13800002222", user.getDisplayName());
    }

    @Test
    public void bindPhoneAfterLogin() {
        PassportServer.Account alice = passport.server.addUser("alice", "secret");
        // With binding enabled, a bind screen follows a successful password login.
        ProtocolConfig2.getInstance().setBindEnabled(true);
        ActivityController<LoginActivity> screen = openLogin(new Result<Void>());
        type(screen.get(), "edtAccount", "alice");
        type(screen.get(), "edtPass", "secret");
        tap(screen.get(), "btnLogin");

        // The bind screen follows the login.
        await("bind screen", new Screens.Condition() {
            @Override
            public boolean holds() {
                // The bind screen appears only after the login reply, so the test polls for its
                // btnComplete view.
                return screen.get().findViewById(ResourceHelper.getId(screen.get(), "btnComplete")) != null;
            }
        });
        type(screen.get(), "edtAccount", "13800003333");
        tap(screen.get(), "txtGetVerifycode");
        awaitCode("13800003333");
        type(screen.get(), "edtPassword", "phonepass");
        type(screen.get(), "edtVerifycode", passport.server.codeSentTo("13800003333"));
        tap(screen.get(), "btnComplete");

        // Done: the tip, then back to the login screen for the bound account.
        await("bound", new Screens.Condition() {
            @Override
            public boolean holds() {
                // The account record itself is renamed to the bound phone number on the server,
                // which is how the bind is seen to be complete.
                return "13800003333".equals(alice.userName);
            }
        });
        await("tip", new Screens.Condition() {
            @Override
            public boolean holds() {
                return screen.get().findViewById(ResourceHelper.getId(screen.get(), "txtOk")) != null;
            }
        });
        assertEquals("phonepass", alice.password);
        tap(screen.get(), "txtOk");
        Screens.layout(screen.get());
        assertNotNull(view(screen.get(), "pstsTitle"));
    }

    @Test
    public void modifyPassword() {
        PassportServer.Account alice = passport.server.addUser("alice", "secret");
        Result<Object> login = new Result<Object>();
        PassportApi.loginWithPassword(passport.context, "alice", "secret", login);
        assertEquals(0, PassportStandInRule.await(login).code);
        // A password login's user is made current by the screen that asked for it.
        ProtocolContext.getInstance().updateLoginUser(passport.context, (LoginUser) login.data);

        // modifyPassword acts on the current login user, which is why the user was made current
        // just above.
        BDPlatformSDK.getInstance().modifyPassword(passport.context, new Result<Void>());
        ActivityController<LoginActivity> screen = awaitLoginActivity();
        type(screen.get(), "edtOldPwd", "secret");
        type(screen.get(), "edtNewPwd", "secret");
        // Equal old and new passwords are rejected locally: the toast is there at once, and
        // nothing is sent to the server.
        tap(screen.get(), "btnOk");
        assertEquals(text("bdp_error_same_password"), ShadowToast.getTextOfLatestToast());
        type(screen.get(), "edtNewPwd", "better");
        tap(screen.get(), "btnOk");

        await("success screen", new Screens.Condition() {
            @Override
            public boolean holds() {
                // txtTip exists only on the success screen, which appears after the server accepts
                // the change.
                return screen.get().findViewById(ResourceHelper.getId(screen.get(), "txtTip")) != null;
            }
        });
        assertEquals("better", alice.password);
        assertEquals(text("bdp_account_pwd_modify_success_tip"), Screens.<android.widget.TextView>view(screen.get(), "txtTip").getText().toString());
        tap(screen.get(), "btnOk");
        awaitFinished(screen);
    }

    @Test
    public void loginHistoryPickAndDelete() {
        // Two phone-code logins leave two history entries, and logging out makes the SDK open the
        // login screen with that history.
        loginByPhoneCode("13800004444");
        loginByPhoneCode("13800005555");
        PassportApi.logout(passport.context);

        Result<Void> result = new Result<Void>();
        ActivityController<LoginActivity> screen = openLogin(result);
        await("history loaded", new Screens.Condition() {
            @Override
            public boolean holds() {
                // The history is filled asynchronously, so the test waits until both rows are
                // present.
                return ((ViewGroup) view(screen.get(), "linHistory")).getChildCount() == 2;
            }
        });
        tap(screen.get(), "imgArrow");
        ViewGroup list = view(screen.get(), "linHistory");
        assertEquals(View.VISIBLE, list.getVisibility());

        // Delete one entry, then pick the other and log in with its stored sign.
        View first = list.getChildAt(0);
        String deleted = Screens.textOf(first, "txt_account");
        // performClick returns true only when a click listener ran, so this also proves the delete
        // icon has one.
        assertTrue(first.findViewById(ResourceHelper.getId(screen.get(), "img_del")).performClick());
        assertEquals(1, list.getChildCount());
        View other = list.getChildAt(0);
        String picked = Screens.textOf(other, "txt_account");
        assertTrue(other.performClick());
        assertEquals(picked, Screens.<android.widget.TextView>view(screen.get(), "edtAccount").getText().toString());
        tap(screen.get(), "btnLogin");
        awaitFinished(screen);

        assertEquals(0, result.code);
        assertEquals(picked, BDPlatformSDK.getInstance().getLoginUserInternal(passport.context).getDisplayName());
        Result<List<PassportInfo>> records = new Result<List<PassportInfo>>();
        // The stored records are read back, to show that the deletion is persisted and not just
        // removed from the visible list.
        PassportApi.loadManualLoginPassports(passport.context, 1, records);
        List<PassportInfo> left = PassportStandInRule.await(records).data;
        assertEquals(1, left.size());
        assertEquals(picked, left.get(0).getDisplayName());
        // Guards against both rows showing the same account, which would make the pick prove
        // nothing.
        assertFalse(deleted.equals(picked));
    }

    @Test
    public void thePasswordEyeShowsThenHidesThePassword() {
        // Each screen gets its own host activity, so each check looks up imgPasswordShow in one
        // screen only.
        ViewControllerManager register = screenHost();
        register.showNext(new BaiduRegisterController(register), null);
        ViewControllerManager setPassword = screenHost();
        setPassword.showNext(new PasswordSetController(setPassword, new PasswordSetController.PasswordSetListener() {
            @Override
            public void onSubmit() {
            }

            @Override
            public void onClose() {
            }
        }), null);

        assertEyeShowsThenHides(register.getActivity(), "edtPass");
        assertEyeShowsThenHides(setPassword.getActivity(), "edtPassword");
    }

    @Test
    public void theRegisterScreenBindsTheTypedAccountToTheGuest() {
        // The register screen acts for the current guest, so a guest must be logged in first.
        guestLogin();
        ViewControllerManager manager = screenHost();
        manager.showNext(new BaiduRegisterController(manager), null);
        type(manager.getActivity(), "edtAccount", "bob");
        type(manager.getActivity(), "edtPass", "bobpass");
        tap(manager.getActivity(), "btnRegister");
        // The register reply is handled once the loading dialog is hidden; then bob's credentials
        // must work for a login.
        awaitLoadingHidden();

        assertLogsIn("bob", "bobpass");
    }

    @Test
    public void theUsernameRegisterFormKeepsItsLoadingUntilTheReply() {
        guestLogin();
        ViewControllerManager manager = screenHost();
        BaiduRegisterController host = new BaiduRegisterController(manager);
        manager.showNext(host, null);
        // The form's view is created but never attached to the host; its button is clicked
        // directly.
        View form = new BridetraRegisterController2(host, false).getView();
        ((EditText) form.findViewById(ResourceHelper.getId(passport.context, "edtAccount"))).setText("carol");
        ((EditText) form.findViewById(ResourceHelper.getId(passport.context, "edtPass"))).setText("carolpass");
        assertTrue(form.findViewById(ResourceHelper.getId(passport.context, "btnRegister")).performClick());

        // Checked right after the click: the loading dialog must already be showing and stay until
        // the reply hides it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitLoadingHidden();
        assertLogsIn("carol", "carolpass");
    }
}
