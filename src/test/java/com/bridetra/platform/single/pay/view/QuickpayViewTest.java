/*
 * Exercises quick pay with a new credit card on PayCenterRule's pay screen. type waits for one of
 * the flow's buttons to exist before filling a field, because the pages only appear after server
 * replies. payWithANewCreditCard chains these steps: card number, next step, a wait for the credit
 * page, then phone, date and CVV2, then pay. One test checks success and that the card is listed
 * as bound on the next opening; the other checks the declined answer after the alert is confirmed.
 */
package com.bridetra.platform.single.pay.view;

import static com.bridetra.platform.single.ui.PayCenterRule.confirmDialog;
import static com.bridetra.platform.single.ui.PayCenterRule.id;
import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick pay by bank card: bound cards (135), card lookup (134), credit card pay (136) through QuickpayPage. */
@RunWith(RobolectricTestRunner.class)
public class QuickpayViewTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    /**
     * findViewById returns null until a page is built. Either button ends the wait, since type is
     * used both on the number page and on the credit page.
     */
    private static void type(final DKContainerActivity pay, String field, String text) {
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return pay.findViewById(id(pay, "dk_btn_credit_card_pay")) != null
                        || pay.findViewById(id(pay, "dk_btn_input_next_step")) != null;
            }
        });
        ((EditText) pay.findViewById(id(pay, field))).setText(text);
    }

    /**
     * The steps here run in a fixed order. The explicit wait for the credit page matters because
     * type's own condition is already met by the still-present next-step button. Without it,
     * dk_et_credit_phone could be looked up before it exists, and the cast would fail on null.
     */
    private static void payWithANewCreditCard(final DKContainerActivity pay) {
        method(pay, "一键支付").performClick();
        type(pay, "dk_et_card_number", "4111111111111111");
        pay.findViewById(id(pay, "dk_btn_input_next_step")).performClick();
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return pay.findViewById(id(pay, "dk_btn_credit_card_pay")) != null;
            }
        });
        type(pay, "dk_et_credit_phone", "13800138000");
        type(pay, "dk_et_credit_date", "1230");
        type(pay, "dk_et_credit_cvv2", "123");
        pay.findViewById(id(pay, "dk_btn_credit_card_pay")).performClick();
    }

    @Test
    public void aPaidCreditCardAnswers3010AndIsOfferedAsBoundNextTime() throws Exception {
        PayEndpoints.bankCardsPay = true;
        rule.payInit();
        payWithANewCreditCard(rule.open(props("6")));
        assertEquals(3010, rule.nextCode());

        // A second opening at the same price must list the card just paid. The bound-card layout
        // has to hold exactly one child, so one payment yields one entry.
        final DKContainerActivity again = rule.open(props("6"));
        method(again, "一键支付").performClick();
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return again.findViewById(id(again, "dk_layout_link_credit_card")) != null;
            }
        });
        assertEquals(1, ((ViewGroup) again.findViewById(id(again, "dk_layout_link_credit_card"))).getChildCount());
    }

    @Test
    public void aDeclinedCardAnswers3011() throws Exception {
        rule.payInit();
        payWithANewCreditCard(rule.open(props("6")));
        rule.awaitAlert();
        confirmDialog();
        assertEquals(3011, rule.nextCode());
    }
}
