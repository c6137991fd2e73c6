/*
 * Checks an admin login by comparing the user name and the password exactly, with case, against
 * the fixed admin account and the configured admin password.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.view.dialog.LoginDialogWM;

/**
 * 管理员登录: the admin password is the box's, from config.ini ([SYSTEM] ADMIN_PASSWORD, read by
 * ConfigManager); while none is set, no login passes.
 */
public class PasswordManager {

    public static boolean checkPassword(String userName, String password) {
        String adminPassword = AppConstants.System.ADMIN_PASSWORD;
        // The constants are the receivers of equals, so a null user name or a null typed password
        // fails the check instead of throwing.
        return LoginDialogWM.ACCOUNT_ADMIN.equals(userName)
                && !TextUtils.isEmpty(adminPassword)
                && adminPassword.equals(password);
    }
}
