/*
 * Signs a user in by phone code, then reads the saved record through a new LoginRecordStore to
 * show that the record outlives the store instance that wrote it. The test then uses only that
 * record's account and token to sign in again, without a code.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;

import com.baidu.platformsdk.PassportStandInRule;
import com.baidu.platformsdk.PassportStandInRule.Result;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.facade.PassportApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login record outlives the store that wrote it and signs the user in again. */
@RunWith(RobolectricTestRunner.class)
public class LoginRecordStoreTest {

    @Rule
    public PassportStandInRule passport = new PassportStandInRule();

    @Test
    public void recordSurvivesRestartAndLogsInByToken() {
        Result<Object> login = new Result<Object>();
        PassportApi.loginByPhoneCode(passport.context, "13800001111", passport.server.sendPhoneCode("13800001111"), login);
        assertEquals(0, PassportStandInRule.await(login).code);
        LoginUser user = (LoginUser) login.data;

        // A fresh store is used, so the record it finds comes from what the first login left
        // behind rather than from this object; account type 0 is set before the lookup.
        LoginRecordStore restarted = new LoginRecordStore();
        restarted.setAccountType(passport.context, 0);
        PassportInfo record = restarted.findBestRecord(passport.context);
        assertEquals(user.getAutoLoginToken().getUid(), record.getToken().getUid());

        Result<Object> again = new Result<Object>();
        // The second login gets only the stored account and token, and the test expects the
        // original phone number back as the account name.
        PassportApi.loginWithAutoLoginToken(passport.context, record.getAccount(), record.getToken(), again);
        assertEquals(0, PassportStandInRule.await(again).code);
        assertEquals("13800001111", ((LoginUser) again.data).getAccountName());
    }
}
