package com.torvania.vod.manager;

import android.text.TextUtils;

import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.view.dialog.LoginDialogWM;

/**
 * 管理员登录: the admin password is the one kept in the app's settings (SPUtil key
 * "admin_password"); while none is set, no login passes.
 */
public class PasswordManager {
    public static final String ADMIN_PASSWORD = "admin_password";

    public static boolean checkPassword(String userName, String password) {
        String adminPassword = SPUtil.getString(ADMIN_PASSWORD, "");
        return LoginDialogWM.ACCOUNT_ADMIN.equals(userName)
                && !TextUtils.isEmpty(adminPassword)
                && adminPassword.equals(password);
    }
}
