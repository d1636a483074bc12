package com.bridetra.platform.single.pojos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The pay set-up of SDK init in pay mode: pay config (144) and third-pay list (147) kept. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelConfigLoaderTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    @Test
    public void sdkInitKeepsThePayConfigAndTheChannelsTheServerOffers() throws Exception {
        // The replies are edited before init so the stored values come from this test. Setting
        // gamecard to "0" must leave it out of the supported channels.
        PayEndpoints.payConfig.put("payorder_discount", "alipay,gamecard,quickpay");
        PayEndpoints.thirdPay.put("gamecard", "0").put("alipay_discount", "0.95").put("isneedverify", "1");
        SdkManager.getInstance().init(rule.game, true, DKPlatformSettings.SdkMode.SDK_PAY, rule);
        // The init answer can arrive before the lists are saved, so the test waits for the version
        // code "1" before reading anything.
        assertEquals(5001, rule.nextCode());
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return "1".equals(ThirdPaySupportDao.getInstance(rule.game).getVersionCode());
            }
        });
        assertEquals("alipay,gamecard,quickpay", rule.prefs().getString("payorder_discount"));
        assertEquals("cashier_desk", rule.prefs().getString("pay_show"));
        assertEquals(4, rule.prefs().getInt("tencentpay_type"));
        assertEquals("1", rule.prefs().getString("isneedverify"));
        List<String> channels = ThirdPaySupportDao.getInstance(rule.game).getSupportedChannels();
        assertTrue(channels.contains("alipay"));
        assertFalse(channels.contains("gamecard"));
        assertEquals("0.95", ThirdPaySupportDao.getInstance(rule.game).getAlipayDiscount());
    }
}
