/*
 * Runs PassportApi's sign-in calls against the server held by PassportStandInRule and checks the
 * code, the user and the saved state that each call leaves. Every call reports into a Result that
 * PassportStandInRule.await waits on, and code 0 is what the tests expect on success. Each test
 * first prepares server state with addUser, sendPhoneCode, dropSessions or revokeTokens. It then
 * asserts on the LoginUser, on the stored passport records and on whether PassportApi still
 * reports a login.
 */
package com.baidu.platformsdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.PassportStandInRule;
import com.baidu.platformsdk.PassportStandInRule.Result;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.server.PassportServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sign-in through PassportApi against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PassportApiTest {

    @Rule
    public PassportStandInRule passport = new PassportStandInRule();

    /**
     * sendPhoneCode supplies the code the server accepts for this phone, so the login needs no
     * message; a failed assertion shows the Result's desc.
     */
    private LoginUser phoneLogin(String phone) {
        Result<Object> login = new Result<Object>();
        PassportApi.loginByPhoneCode(passport.context, phone, passport.server.sendPhoneCode(phone), login);
        assertEquals(login.desc, 0, PassportStandInRule.await(login).code);
        return (LoginUser) login.data;
    }

    @Test
    public void passwordLoginReportsUser() {
        passport.server.addUser("alice", "secret");
        Result<Object> login = new Result<Object>();
        PassportApi.loginWithPassword(passport.context, "alice", "secret", login);

        assertEquals(0, PassportStandInRule.await(login).code);
        LoginUser user = (LoginUser) login.data;
        assertEquals("alice", user.getAccountName());
        // The test expects uid type 2 for a password login, while the phone-code test below
        // expects 1.
        assertEquals(2, user.getAutoLoginToken().getUidType());
        assertFalse(user.isGuest());
    }

    @Test
    public void phoneCodeLoginSavesRecordAndReportsUser() {
        LoginUser user = phoneLogin("13800001111");

        assertEquals(1, user.getAutoLoginToken().getUidType());
        assertTrue(user.hasPhoneNum());
        assertTrue(PassportApi.isLogined(passport.context));
        assertFalse(BDPlatformSDK.getInstance().getLoginUserInternal(passport.context).isGuest());
        Result<List<PassportInfo>> records = new Result<List<PassportInfo>>();
        // The argument 1 selects which records to load; the test expects exactly one, for this
        // phone, whose token sign matches the user's.
        PassportApi.loadManualLoginPassports(passport.context, 1, records);
        List<PassportInfo> list = PassportStandInRule.await(records).data;
        assertEquals(1, list.size());
        assertEquals("13800001111", list.get(0).getAccount());
        assertEquals(user.getAutoLoginToken().getSign(), list.get(0).getToken().getSign());
    }

    @Test
    public void wrongPasswordGivesServerCode() {
        passport.server.addUser("alice", "secret");
        Result<Object> login = new Result<Object>();
        PassportApi.loginWithPassword(passport.context, "alice", "guess", login);

        // A wrong password keeps the server's own code and message in the Result and leaves no
        // login behind.
        assertEquals(PassportServer.CODE_BAD_CREDENTIAL, PassportStandInRule.await(login).code);
        assertEquals("wrong password", login.desc);
        assertFalse(PassportApi.isLogined(passport.context));
    }

    @Test
    public void guestLoginIsKeptForAutoLogin() {
        Result<Object> login = new Result<Object>();
        PassportApi.guestAutoLogin(passport.context, login);
        assertEquals(0, PassportStandInRule.await(login).code);
        LoginUser guest = (LoginUser) login.data;
        assertTrue(guest.isGuest());

        Result<PassportInfo> record = new Result<PassportInfo>();
        PassportApi.loadGuestAutoLoginPassport(passport.context, record);
        // The guest record loaded afterwards must carry the same uid as the guest that just signed
        // in.
        assertEquals(guest.getAutoLoginToken().getUid(), PassportStandInRule.await(record).data.getToken().getUid());
    }

    @Test
    public void logoutEndsTokenOnServer() throws Exception {
        LoginUser user = phoneLogin("13800001111");

        assertTrue(PassportApi.logout(passport.context));
        assertFalse(PassportApi.isLogined(passport.context));
        // The server may see the logout only after logout returns, so the token check polls up to
        // 200 times at 10 ms, about 2 s, before the final assertion.
        for (int i = 0; i < 200 && passport.server.isTokenValid(user.getAccessToken()); i++) {
            Thread.sleep(10);
        }
        assertFalse(passport.server.isTokenValid(user.getAccessToken()));
    }

    @Test
    public void sessionAndTokenInvalidRepliesClearState() {
        phoneLogin("13800001111");
        passport.server.dropSessions();
        Result<Void> change = new Result<Void>();
        PassportApi.changePassword(passport.context, "secret", "new", change);
        // With the server's sessions dropped, the test expects code 2, no login and a null
        // protocol session.
        assertEquals(2, PassportStandInRule.await(change).code);
        assertFalse(PassportApi.isLogined(passport.context));
        assertNull(ProtocolContext.getInstance().getSession());

        // The rule is initialised again so that the second login starts over after the cleared
        // session.
        passport.init();
        phoneLogin("13800001111");
        passport.server.revokeTokens();
        Result<Void> again = new Result<Void>();
        PassportApi.changePassword(passport.context, "secret", "new", again);
        // Revoked tokens give code 18 instead, and they also end the login.
        assertEquals(18, PassportStandInRule.await(again).code);
        assertFalse(PassportApi.isLogined(passport.context));
    }
}
