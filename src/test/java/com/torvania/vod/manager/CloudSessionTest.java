/*
 * Checks the app's side of the cloud session against StandIn. It reads both the static fields of
 * ServerManager and the room record the server returns from /phone. decode() reads a QR code
 * straight from an ImageView's bitmap with ZXing, so each test compares the text encoded on screen
 * with a URL built from the server's base and the room and party ids. The app does this work on
 * its own threads, so tests wait with app.until for up to 30 s, and close() closes each test's
 * app.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The TV's room and party at the cloud, and the phone-ordering QR; the feedback QR;
 * the store's VIP promotion and its QR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class CloudSessionTest {
    private AppHost app;

    @After
    public void close() throws Exception {
        app.close();
    }

    /**
     * Only a BitmapDrawable passes the cast. The pixel array holds width × height ints (300 × 300
     * gives 90000), read row by row with the width as the stride. QRCodeReader throws when it
     * finds no code, which fails the test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void startUpRegistersTheRoomShowsTheQrAndClosesTheParty() throws Exception {
        app = AppHost.direct();
        // The view is looked up again on each poll because the home page may not be built yet.
        // Both a party id and a bitmap QR must be present before the test goes on.
        assertTrue(app.until(() -> ServerManager.PARTY_ID.length() > 0 && app.activity.findViewById(R.id.image_home_diangetai_wechat_qrcode) != null
                && ((ImageView) app.activity.findViewById(R.id.image_home_diangetai_wechat_qrcode)).getDrawable() instanceof BitmapDrawable, 30000));

        // The result section is turned back into text so that a failed assertion prints it.
        String room = new JsonData(StandIn.call("GET", "/phone?room_id=" + ServerManager.ROOM_ID, null)).getSection("result").toString();
        assertTrue(room, new JsonData(room).getValueBoolean("party_open"));
        assertEquals(ServerManager.PARTY_ID, new JsonData(room).getValueString("party_id"));
        String qr = decode(app.activity.findViewById(R.id.image_home_diangetai_wechat_qrcode));
        assertEquals(StandIn.start() + "/phone?room_id=" + ServerManager.ROOM_ID + "&party_id=" + ServerManager.PARTY_ID, qr);

        // what MyApplication.exitSystem does first
        String roomId = ServerManager.ROOM_ID;
        // The room id is read before closing, and the server's record is later looked up under
        // that saved id. An empty PARTY_ID is the sign that the close has gone through.
        ServerManager.getInstance().sendCloseRoomMsg();
        assertTrue(app.until(() -> ServerManager.PARTY_ID.isEmpty(), 10000));
        room = new JsonData(StandIn.call("GET", "/phone?room_id=" + roomId, null)).getSection("result").toString();
        assertFalse(room, new JsonData(room).getValueBoolean("party_open"));
    }

    @Test
    public void theFeedbackButtonShowsTheOpinionUrlsQr() throws Exception {
        app = AppHost.direct();
        // Waits up to 30 s for QrcodeManager to hold an OPINION URL before opening the feedback
        // dialog.
        assertTrue(app.until(() -> !QrcodeManager.getInstance().getUrlByType("OPINION").isEmpty(), 30000));
        app.click(R.id.btn_myself);
        app.click(R.id.btn_feedback);
        assertEquals(StandIn.start() + "/opinion?room_id=" + ServerManager.ROOM_ID, decode((ImageView) app.find(R.id.dialog_suggestion_qrcode)));
    }

    @Test
    public void onceTheRoomOpensTheStoresVipPromotionShowsItsQrAndGrantsNothing() throws Exception {
        // direct takes a store id here. The promotion text below is matched literally against what
        // the app shows for this store.
        app = AppHost.direct("1002");
        assertTrue(app.shows("开业酬宾 VIP 免费领", 30000));
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);  // on 领取, where the promotion puts the focus
        assertEquals(StandIn.start() + "/vip-activity/1", decode((ImageView) app.find(R.id.qrcode_iv)));
        assertTrue(app.find(R.id.btn_close).isFocused());
        // Showing the promotion's QR leaves IS_VIP false.
        assertFalse(ServerManager.IS_VIP);
        app.press(KeyEvent.KEYCODE_BACK);
        // After BACK the QR view is gone, and find gives null for it.
        assertNull(app.find(R.id.qrcode_iv));
    }

    @Test
    public void aRefusedRoomRequestShowsTheServersMessage() throws Exception {
        app = AppHost.direct("9999");
        // The expected toast is the app's error text followed directly by the server's message,
        // with no separator.
        String toast = ResManager.getInstance().getString(R.string.toast_get_roomid_error) + "unknown store: 9999";
        assertTrue(app.shows(toast));
        // A refused request leaves ROOM_ID empty, not null.
        assertEquals("", ServerManager.ROOM_ID);
    }
}
