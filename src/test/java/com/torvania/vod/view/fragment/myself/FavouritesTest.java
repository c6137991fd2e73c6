/*
 * Checks that a song favourited from the pinyin list is stored for the chosen phone user, shows in
 * that user's favourites page, and leaves both the page and the server when deleted. logIn() posts
 * a login message to StandIn until the app holds the expected number of users, then the test
 * drives the chooser with the remote.
 */
package com.torvania.vod.view.fragment.myself;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.torvania.vod.R;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A favourite added from a song row shows in the user's favourites page and goes when removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class FavouritesTest {
    private AppHost app;

    @After
    public void close() throws Exception {
        app.close();
    }

    private void logIn(String unionid, String nickname, int users) throws Exception {
        // The post is repeated each round, until the user count matches or 30 s pass, because the
        // message counts only once the TV's websocket is up.
        assertTrue(app.until(() -> {
            try {
                StandIn.call("POST", "/phone?room_id=" + ServerManager.ROOM_ID, "{\"message_type\":116,\"unionid\":\""
                        + unionid + "\",\"nickname\":\"" + nickname + "\",\"headurl\":\"\",\"sex\":\"2\"}");
                app.run(1000);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are wrapped and still fail
                // the test.
                throw new IllegalStateException(e);
            }
            return WechatLoginManager.getInstance().getUsers().size() == users;
        }, 30000));
    }

    @Test
    public void aFavouriteAddedShowsInTheFavouritesPageAndGoesWhenRemoved() throws Exception {
        app = AppHost.direct();
        // PARTY_ID stays empty until the app has finished its server start, and the logins wait on
        // it.
        assertTrue(app.until(() -> !ServerManager.PARTY_ID.isEmpty(), 30000));
        // two phone users log in on the TV, once the TV's websocket is up: the first is the
        // current user, the newest is the chooser's first
        logIn("u-ann", "Ann", 1);
        logIn("u-ben", "Ben", 2);

        app.click(R.id.btn_home_diangetai_pinyindiange);
        // The first song name is kept so it can be looked for on the server and on screen later.
        String first = app.songNames().get(0);
        app.click(R.id.btn_collect);
        // the chooser shows both users whole; the remote chooses the second, Ann
        View second = app.find(R.id.choose_item2);
        Rect shown = new Rect();
        // The visible rect matching the full width means the second choice is not clipped.
        assertTrue(second.getGlobalVisibleRect(shown) && shown.width() == second.getWidth());
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        Thread.sleep(550);  // the app drops an OK within half a second of the last
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The favourite reaches the server asynchronously, so the list for u-ann is polled for up
        // to 10 s.
        assertTrue(app.until(() -> {
            try {
                return StandIn.call("GET", "/selectsong/favorite/vodlist?unionid=u-ann", null).contains(first);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));

        app.click(R.id.btn_myself);
        app.click(R.id.btn_wechat_collection);
        assertTrue(app.shows(first));
        app.click(R.id.btn_delete);
        app.run(3000);
        assertFalse(app.screen().contains(first));
        assertFalse(StandIn.call("GET", "/selectsong/favorite/vodlist?unionid=u-ann", null).contains(first));
    }
}
