/*
 * Opens the pay center through PayCenterRule, which starts a backend, builds a game activity and
 * can run the pay set-up, then checks the channels listed, the codes answered to the game, and the
 * identity form the server can demand before paying. Answers are read in arrival order through
 * rule.nextCode, which waits for the next one, so a test can check that leaving sends exactly one
 * code.
 */
package com.bridetra.platform.single.ui;

import static com.bridetra.platform.single.ui.PayCenterRule.id;
import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.GamePropsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pay center itself: its channel list, leaving it, bad userdata, the real-name check before pay. */
@RunWith(RobolectricTestRunner.class)
public class DKContainerActivityTest {
    /**
     * JUnit runs the rule's before and after around every test, so reset singletons and
     * PayEndpoints apply to each one.
     */
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    @Test
    public void thePayCenterListsTheServersChannelsAndLeavingItAnswers3014() throws Exception {
        rule.payInit();
        DKContainerActivity pay = rule.open(props("6"));
        // The goods name shown is the name given by props("6").
        TextView goods = pay.findViewById(id(pay, "dkTxtGoodsName"));
        assertEquals("gem", goods.getText().toString());
        assertNotNull(method(pay, "支付宝"));
        assertNotNull(method(pay, "一键支付"));
        assertNotNull(method(pay, "游戏卡"));
        // WeChat is not installed, and no prepaid card pays 6
        assertNull(method(pay, "微信支付"));
        assertNull(method(pay, "充值卡"));

        // Pressing back on the pay center must answer 3014 and finish it.
        pay.onBackPressed();
        assertEquals(3014, rule.nextCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void userdataTheServerCannotTakeAnswers3015WithoutAPayCenter() throws Exception {
        // Paying straight through SdkManager with a userdata holding angle brackets must answer
        // 3015 and start no pay center activity.
        SdkManager.getInstance().pay(rule.game, new GamePropsInfo("p1", "6", "gem", "role 1 <gold>"), null, null, rule);
        assertEquals(3015, rule.nextCode());
        assertNull(shadowOf(rule.game).getNextStartedActivity());
    }

    /**
     * Fills the three identity fields and taps commit; callers check what the form shows
     * afterwards.
     */
    private static void identity(DKContainerActivity pay, String name, String idCard, String mobile) {
        ((EditText) pay.findViewById(id(pay, "ed1"))).setText(name);
        ((EditText) pay.findViewById(id(pay, "ed2"))).setText(idCard);
        ((EditText) pay.findViewById(id(pay, "ed3"))).setText(mobile);
        pay.findViewById(id(pay, "commit_btn")).performClick();
    }

    @Test
    public void aPlayerTheServerWantsVerifiedIsAskedForTheirIdentityBeforePaying() throws Exception {
        // The thirdPay reply is edited before payInit, so the set-up reads the verify flags from
        // it.
        PayEndpoints.thirdPay.put("isneedverify", "1").put("isforceverify", "1");
        rule.payInit();
        final DKContainerActivity pay = rule.open(props("6"));
        // While the identity check is forced, no pay entry is shown and commit_close is gone, so
        // the form cannot be dismissed.
        assertNull(pay.findViewById(id(pay, "pay1")));
        assertEquals(View.GONE, pay.findViewById(id(pay, "commit_close")).getVisibility());

        // A one-character name leaves the form in place with rl4 shown.
        identity(pay, "张", "110101199003071233", "13800138000");
        assertEquals(View.VISIBLE, pay.findViewById(id(pay, "rl4")).getVisibility());

        // With a two-character name the check goes through; the test waits for pay1 and then
        // expects isverified_local stored as "1".
        identity(pay, "张三", "110101199003071233", "13800138000");
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return pay.findViewById(id(pay, "pay1")) != null;
            }
        });
        assertEquals("1", rule.prefs().getString("isverified_local"));
        assertNotNull(method(pay, "支付宝"));
    }

    @Test
    public void leavingAForcedIdentityCheckAnswers3014() throws Exception {
        PayEndpoints.thirdPay.put("isneedverify", "1").put("isforceverify", "1");
        rule.payInit();
        DKContainerActivity pay = rule.open(props("6"));
        pay.onBackPressed();
        assertEquals(3014, rule.nextCode());
        assertTrue(pay.isFinishing());
        // Leaving sends one answer only.
        assertEquals(1, rule.answers.size());
    }
}
