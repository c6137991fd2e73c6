package com.torvania.vod.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    private static final int[] KEYPAD = {R.id.btn_number0, R.id.btn_number1, R.id.btn_number2, R.id.btn_number3,
            R.id.btn_number4, R.id.btn_number5, R.id.btn_number6, R.id.btn_number7, R.id.btn_number8, R.id.btn_number9};
    private AppHost host;

    /** The box's settings file gives the admin password; the app reads it when it is created. */
    @BeforeClass
    public static void boxSettings() throws Exception {
        File storage = Files.createTempDirectory("box").toFile();
        File ini = new File(storage, "torvania/config/config.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), "[SYSTEM]\nADMIN_PASSWORD=2468\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("storage", storage.getPath());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Types the digits on the dialog's keypad and submits. */
    private void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            host.find(KEYPAD[c - '0']).performClick();
        }
        host.find(R.id.btn_submit).performClick();
        host.run(200);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheHintAndTheRightOneCloses() throws Exception {
        host = AppHost.direct();
        host.run(300);
        host.find(R.id.iv_logo).performLongClick();
        host.run(300);
        assertEquals("admin", ((TextView) host.find(R.id.et_account)).getText().toString());
        String refused = ResManager.getInstance().getString(R.string.login_hint_password_error);

        type("1357");
        assertEquals(refused, ((TextView) host.find(R.id.tv_hint)).getText().toString());

        host.find(R.id.btn_backspace).performLongClick();  // clears the password field and the hint
        host.run(100);
        assertNull(host.find(R.id.tv_hint));
        type("2468");
        assertNull(host.find(R.id.btn_submit));
    }
}
