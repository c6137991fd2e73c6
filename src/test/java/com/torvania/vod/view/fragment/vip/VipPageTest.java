/*
 * Robolectric tests of the VIP page, which setup opens once ServerManager.PARTY_ID is filled. One
 * test checks that every package price from the vip endpoint appears and that waiting past a poll
 * leaves the user unpaid; the other types a 12-digit code and expects the app's check and exchange
 * errors.
 */
package com.torvania.vod.view.fragment.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VIP page lists the packages and stays unpaid; a VIP code is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class VipPageTest {
    private AppHost app;

    @Before
    public void start() throws Exception {
        app = AppHost.direct();
        // Setup fails here if the party id is still empty after 30000 ms.
        assertTrue(app.until(() -> !ServerManager.PARTY_ID.isEmpty(), 30000));
        app.click(R.id.btn_vip);
    }

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void vipPageShowsThePackagesAndStaysUnpaid() throws Exception {
        // Expected packages come from the same vip endpoint for store 1001 and the app's ROOM_ID;
        // only the result section is kept.
        String packages = new JsonData(StandIn.call("GET", "/bulletscreen/vod/vip?store_id=1001&room_id=" + ServerManager.ROOM_ID, null))
                .getSection("result").toString();
        for (String entry : new JsonData(packages).getValueStringArray("vip_packages")) {
            // pay_price_yuan holds xxx where the amount goes, so a package priced 30 must appear
            // as that string with xxx replaced by 30.
            String price = ResManager.getInstance().getString(R.string.pay_price_yuan).replace("xxx", new JsonData(entry).getValueString("price"));
            assertTrue(price, app.shows(price));
        }
        assertTrue(app.find(R.id.pay_image_select_combo_qrcode) != null);
        // 12000 ms is more than one 10 s interval, so at least one pay check runs.
        app.run(12000);   // the page asks for the pay result every 10 s
        assertFalse(ServerManager.IS_VIP);
        assertFalse(app.screen().contains(ResManager.getInstance().getString(R.string.app_home_vip_open_tip)));
    }

    @Test
    public void aVipCodeIsRefusedWithTheAppsMessage() throws Exception {
        app.click(R.id.vip_code_btn);
        assertTrue(app.find(R.id.btn_keyboard_1).isFocused());
        for (char digit : "123456789012".toCharArray()) {
            app.clickText(String.valueOf(digit));
        }
        // The app's message and the server's reason are joined with no separator.
        assertTrue(app.shows(ResManager.getInstance().getString(R.string.toast_check_vip_code_error) + "coupon code not valid"));
        app.click(R.id.exchange_vip_btn);
        assertTrue(app.shows(ResManager.getInstance().getString(R.string.toast_exchange_vip_code_error) + "coupon code not valid"));
        assertFalse(ServerManager.IS_VIP);
    }
}
