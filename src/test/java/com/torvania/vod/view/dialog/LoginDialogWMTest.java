/*
 * Checks that the admin login dialog, opened by a long OK press on the logo, refuses a wrong
 * password and closes on the right one. Before the class runs, boxSettings writes a settings file
 * holding the admin password and points the "storage" property at it. login() then drives the
 * dialog with remote keys only. It walks the on-screen keypad by turning each character's index in
 * KEYPAD into row and column moves, one step at a time.
 */
package com.torvania.vod.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.ResManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Admin login on a long press of the logo (LoginDialogWM over PasswordManager). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class LoginDialogWMTest {
    /** The dialog's keypad as it is laid out, a row of three keys a line: '<' is 回删, '>' is 登录. */
    private static final String KEYPAD = "123456789<0>";
    private AppHost host;

    /** The box's settings file gives the admin password; the app reads it when it is created. */
    @BeforeClass
    public static void boxSettings() throws Exception {
        // A fresh temporary directory per run, so no earlier settings file can change the password
        // the app reads.
        File storage = Files.createTempDirectory("box").toFile();
        File ini = new File(storage, "torvania/config/config.ini");
        ini.getParentFile().mkdirs();
        // The password written here is the one the second login in the test types.
        Files.write(ini.toPath(), "[SYSTEM]\nADMIN_PASSWORD=2468\n".getBytes(StandardCharsets.UTF_8));
        // This is set in @BeforeClass so the property is already in place when the test's app is
        // created.
        System.setProperty("storage", storage.getPath());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Opens the dialog with a long OK on the logo, then types the digits and 登录 with the remote:
     * DOWN from the password field onto the keypad's first key, then the arrows to each key and OK.
     */
    private void login(String digits) throws Exception {
        host.hold(KeyEvent.KEYCODE_DPAD_CENTER);
        // The long OK must land focus on the password field, so that the DOWN below reaches the
        // keypad's first key, index 0.
        assertTrue(host.find(R.id.et_password).isFocused());
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // at tracks the key under focus as an index into KEYPAD. Row is at / 3 and column is at %
        // 3, so after the DOWN it starts on '1'.
        int at = 0;
        // Appending '>' makes every call end by pressing 登录.
        for (char key : (digits + ">").toCharArray()) {
            int to = KEYPAD.indexOf(key);
            // Rows are matched first: each DOWN or UP moves by 3 and keeps the column. The column
            // loops then step by 1. For "1234" then 登录: '1' needs no move, '2' and '3' need one
            // RIGHT each, '4' (index 3) needs one DOWN, and '>' (index 11) needs two DOWNs to 9
            // and then two RIGHTs.
            for (; at / 3 < to / 3; at += 3) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
            for (; at / 3 > to / 3; at -= 3) host.press(KeyEvent.KEYCODE_DPAD_UP);
            for (; at < to; at++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
            for (; at > to; at--) host.press(KeyEvent.KEYCODE_DPAD_LEFT);
            Thread.sleep(550);  // the app drops an OK within half a second of the last
            host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithTheHintAndTheRightOneCloses() throws Exception {
        host = AppHost.direct();
        host.run(300);
        // The long OK in login() acts on the logo, so the logo must hold focus first.
        assertTrue(host.find(R.id.iv_logo).isFocused());
        String refused = ResManager.getInstance().getString(R.string.login_hint_password_error);

        login("1234");
        // The typed digits are still in the field after the refusal, which shows the dialog stayed
        // open.
        assertEquals("1234", ((TextView) host.find(R.id.et_password)).getText().toString());
        assertEquals(refused, ((TextView) host.find(R.id.tv_hint)).getText().toString());
        host.press(KeyEvent.KEYCODE_BACK);
        // A null submit button means the dialog is gone. After BACK this proves the close, and
        // after the right password it proves the dialog closed by itself.
        assertNull(host.find(R.id.btn_submit));

        login("2468");
        assertNull(host.find(R.id.btn_submit));
    }
}
