/*
 * Checks that phone users who log in by websocket message appear on the Myself page, that choosing
 * one shows that user, and that a logout removes the user. phone() posts a message to StandIn for
 * the room, login() builds the login JSON, and connected() reads the server's connection count.
 * The test waits for the server link, clears restored users, then logs in two users and logs one
 * out.
 */
package com.torvania.vod.view.fragment.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Phone users who log in over the websocket show on the Myself page, one of them is chosen
 * there, and a user who logs out goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class WechatUsersTest {
    private AppHost app;

    @After
    public void close() throws Exception {
        app.close();
    }

    private static int connected() {
        try {
            // Parses the reply as JSON and reads connected from its result section. Any failure is
            // wrapped so it can be used inside until().
            return new JsonData(StandIn.call("GET", "/phone?room_id=" + ServerManager.ROOM_ID, null)).getSection("result").getValueInt("connected");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void phone(String json) throws Exception {
        StandIn.call("POST", "/phone?room_id=" + ServerManager.ROOM_ID, json);
    }

    private static String login(String unionid, String nickname) {
        return "{\"message_type\":116,\"unionid\":\"" + unionid + "\",\"nickname\":\"" + nickname + "\",\"headurl\":\"\",\"sex\":\"1\"}";
    }

    @Test
    public void phoneUsersShowOnTheMyselfPageAndOneIsChosen() throws Exception {
        app = AppHost.direct();
        // Messages are sent only after the room has a party id and a connected socket. Otherwise
        // they would reach no one.
        assertTrue(app.until(() -> !ServerManager.PARTY_ID.isEmpty() && connected() > 0, 30000));
        // users saved by an earlier run are restored at the start
        WechatLoginManager.getInstance().clearUser();
        app.click(R.id.btn_myself);
        // with no user the page shows the login QR
        assertTrue(((ImageView) app.find(R.id.wechat_qrcode_iv)).getDrawable() instanceof BitmapDrawable);

        phone(login("u-ann", "Ann"));
        assertTrue(app.shows("Ann"));
        // then "add user" shows it
        app.click(R.id.btn_add_user2);
        assertTrue(((ImageView) app.find(R.id.image_qrcode)).getDrawable() instanceof BitmapDrawable);
        app.click(R.id.btn_close);
        phone(login("u-ben", "Ben"));
        // Ben's login is handled asynchronously, so the count is polled for up to 10 s.
        assertTrue(app.until(() -> WechatLoginManager.getInstance().getUsersSize() == 2, 10000));
        // the newest user takes the first button; choosing it shows that user
        app.click(R.id.btn_user1);
        assertTrue(app.shows("Ben"));
        assertFalse(app.screen().contains("Ann"));
        // Choosing the button also switches the manager's current user.
        assertEquals("u-ben", WechatLoginManager.getInstance().getCurUser().userid);

        // the chosen user logs out on the phone: the other one is shown
        phone("{\"message_type\":120,\"unionid\":\"u-ben\"}");
        assertTrue(app.shows("Ann"));
        assertFalse(app.screen().contains("Ben"));
        // Only Ann is left after Ben's logout.
        assertEquals(1, WechatLoginManager.getInstance().getUsersSize());
    }
}
