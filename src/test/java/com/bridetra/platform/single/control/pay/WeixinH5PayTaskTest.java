/*
 * Pays with the WeChat H5 method. The prepay gives an order, the pay controller's web view loads
 * the pay page, and the test drives that view's WebViewClient by hand to follow a next page and
 * then the hand-over to the WeChat app. The activity result that comes back decides the answer: a
 * paid order gives 3010 and closes the pay center, while a cancelled result on an unpaid order
 * gives 3011. Declared fields are read by reflection to reach the web view. open resets the static
 * currentOrder so that one test's order cannot satisfy the next test's wait.
 */
package com.bridetra.platform.single.control.pay;

import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** WeChat H5 pay: prepay (173), the pay page hands over to the WeChat app, the order is polled after. */
@RunWith(RobolectricTestRunner.class)
public class WeixinH5PayTaskTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    /**
     * Reads a field declared on the object's own class, not on a superclass, and makes it
     * accessible first.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Pays with WeChat up to the WeChat app, which the pay page opened; returns the request. */
    private ShadowActivity.IntentForResult toWeChat(DKContainerActivity pay) throws Exception {
        method(pay, "微信支付").performClick();
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                // The order must exist and its id must begin with WX before the page is inspected.
                return WeixinH5PayTask.currentOrder != null && String.valueOf(WeixinH5PayTask.currentOrder.order_id).startsWith("WX");
            }
        });
        // The web view is reached through two declared fields: tencentPayViewHandler on the pay
        // controller, then webView on that handler.
        WebView page = (WebView) field(field(SdkManager.getInstance().getController().getPayController(),
                "tencentPayViewHandler"), "webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(WeixinH5PayTask.currentOrder.order_id));
        // the pay page moves on in the browser, which keeps the prepay's referer
        String next = rule.backend.baseUrl() + "/standalone/wxpay/next";
        // Calling shouldOverrideUrlLoading directly plays the page's own navigation; the client is
        // expected to load the URL itself, with the backend base URL as Referer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        assertEquals(rule.backend.baseUrl(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // the pay page sends the browser to WeChat
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
        // The WeChat URL must have been started for a result, which receiveResult answers in each
        // test.
        ShadowActivity.IntentForResult toWeChat = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("weixin://wap/pay?prepayid=1", toWeChat.intent.getDataString());
        return toWeChat;
    }

    private DKContainerActivity open() {
        WeixinH5PayTask.currentOrder = null;
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name makes the package manager report it as installed.
        shadowOf(rule.game.getPackageManager()).installPackage(weChat);
        rule.payInit();
        return rule.open(props("6"));
    }

    @Test
    public void anOrderPaidInWeChatAnswers3010WhenThePlayerComesBack() throws Exception {
        DKContainerActivity pay = open();
        ShadowActivity.IntentForResult request = toWeChat(pay);
        // The order is marked paid before the result comes back, so the order check after the
        // return finds it paid.
        PayEndpoints.markPaid(WeixinH5PayTask.currentOrder.order_id);
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3010, rule.nextCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anOrderLeftUnpaidAnswers3011() throws Exception {
        DKContainerActivity pay = open();
        ShadowActivity.IntentForResult request = toWeChat(pay);
        // A cancelled result with a null intent, and no markPaid, leaves the order unpaid.
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3011, rule.nextCode());
    }
}
