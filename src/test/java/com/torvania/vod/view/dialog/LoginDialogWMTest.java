package com.torvania.vod.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.PasswordManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** Admin login on a long press of the logo (LoginDialogWM over PasswordManager). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class LoginDialogWMTest {
    private AppHost host;
    private MainActivity main;
    private View login;

    @Before
    public void newProcess() throws Exception {
        // each test is a fresh start of the app, whose toast singleton keeps the first main window it is given
        Field instance = MyToast.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        System.setSecurityManager(null);  // AppHost's, which would also stop the test JVM's own exit
    }

    private static final int[] KEYPAD = {R.id.btn_number0, R.id.btn_number1, R.id.btn_number2, R.id.btn_number3,
            R.id.btn_number4, R.id.btn_number5, R.id.btn_number6, R.id.btn_number7, R.id.btn_number8, R.id.btn_number9};

    /** Types the digits on the dialog's keypad and submits. */
    private void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            login.findViewById(KEYPAD[c - '0']).performClick();
        }
        login.findViewById(R.id.btn_submit).performClick();
        host.run(200);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheHintAndTheRightOneCloses() throws Exception {
        host = new AppHost(true, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(300);
        main.findViewById(R.id.iv_logo).performLongClick();
        host.run(300);
        login = window(R.id.btn_submit);
        TextView hint = login.findViewById(R.id.tv_hint);
        String refused = ResManager.getInstance().getString(R.string.login_hint_password_error);
        assertEquals("admin", ((TextView) login.findViewById(R.id.et_account)).getText().toString());

        // no admin password kept yet: not even an empty one passes
        type("");
        assertEquals(refused, hint.getText().toString());
        assertTrue(hint.isShown());

        SPUtil.setString(PasswordManager.ADMIN_PASSWORD, "2468");
        type("1357");
        assertEquals(refused, hint.getText().toString());
        assertTrue(login.isAttachedToWindow());

        login.findViewById(R.id.btn_backspace).performLongClick();  // clears the password field
        type("2468");
        assertFalse(login.isAttachedToWindow());
    }

    /** The root view of the window that holds the id. */
    @SuppressWarnings("unchecked")
    private static View window(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
            if (root.isAttachedToWindow() && root.findViewById(id) != null) return root;
        }
        throw new AssertionError("no window");
    }
}
