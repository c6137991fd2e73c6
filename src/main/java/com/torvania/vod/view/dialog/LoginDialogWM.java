/*
 * Shows a full-screen login panel as a window added directly through WindowManager, with an
 * on-screen digit pad for entering an account and a password. show records the Callback and posts
 * init plus showDialog to MyApplication.HANDLER. init builds the view and listeners once, and
 * showDialog attaches the window, resets both fields and picks which field the pad writes to.
 * Digit, backspace and long-press clear all act on the field chosen by focusType, while submit
 * passes both texts to onConfirm and leaves the panel up. hide detaches the window and drops the
 * view and WindowManager, so the next show rebuilds them.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.view.custom.NoFocusKeyListenerFrameLayout;

/**
 * @description 登录对话框
 */
public class LoginDialogWM {
    /**
     * A prefilled account equal to this value makes showDialog disable the account field.
     */
    public static final String ACCOUNT_ADMIN = "admin";

    private EditText etAccount;
    private EditText etPassword;
    private Button btnSubmit;
    private Button btnBackspace;
    private TextView tvHint;

    /**
     * Decides which field the digit pad edits; it is set by showDialog and by tapping either
     * field.
     */
    private int focusType = 1; // 0:账号，1:密码
    private Callback callback; // 回调监听

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private NoFocusKeyListenerFrameLayout mView;

    private static volatile LoginDialogWM mInstance;
    public static LoginDialogWM getInstance() {
        if (mInstance == null) {
            synchronized (LoginDialogWM.class) {
                if (mInstance == null) {
                    mInstance = new LoginDialogWM();
                }
            }
        }
        return mInstance;
    }

    public synchronized void init() {
        // The guard is on mWindowManager, not mView. hide nulls both, so a show after hide
        // rebuilds everything, while a repeat show with the panel still up reuses the existing
        // view.
        if (mWindowManager != null) return;

        // MyApplication.sActivity must already be set when init runs, since getSystemService is
        // called on it.
        mWindowManager = (WindowManager) MyApplication.sActivity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // The window has no FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE, so it takes touches and key
        // events such as back.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        // The window is sized to the whole screen as recorded in SystemUtil, so a tap outside the
        // panel's controls lands on mView itself.
        mLayoutParams.width = SystemUtil.screenWidth;
        mLayoutParams.height = SystemUtil.screenHeight;
        mLayoutParams.format = PixelFormat.TRANSPARENT;

        mView = (NoFocusKeyListenerFrameLayout) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.dialog_login, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        Button btnNumber0 = mView.findViewById(R.id.btn_number0);
        Button btnNumber1 = mView.findViewById(R.id.btn_number1);
        Button btnNumber2 = mView.findViewById(R.id.btn_number2);
        Button btnNumber3 = mView.findViewById(R.id.btn_number3);
        Button btnNumber4 = mView.findViewById(R.id.btn_number4);
        Button btnNumber5 = mView.findViewById(R.id.btn_number5);
        Button btnNumber6 = mView.findViewById(R.id.btn_number6);
        Button btnNumber7 = mView.findViewById(R.id.btn_number7);
        Button btnNumber8 = mView.findViewById(R.id.btn_number8);
        Button btnNumber9 = mView.findViewById(R.id.btn_number9);
        btnBackspace = mView.findViewById(R.id.btn_backspace);
        btnSubmit = mView.findViewById(R.id.btn_submit);
        etAccount = mView.findViewById(R.id.et_account);
        etPassword = mView.findViewById(R.id.et_password);
        tvHint = mView.findViewById(R.id.tv_hint);

        // All ten digit buttons share keyOnClick, which appends the button's own label text.
        btnNumber0.setOnClickListener(keyOnClick);
        btnNumber1.setOnClickListener(keyOnClick);
        btnNumber2.setOnClickListener(keyOnClick);
        btnNumber3.setOnClickListener(keyOnClick);
        btnNumber4.setOnClickListener(keyOnClick);
        btnNumber5.setOnClickListener(keyOnClick);
        btnNumber6.setOnClickListener(keyOnClick);
        btnNumber7.setOnClickListener(keyOnClick);
        btnNumber8.setOnClickListener(keyOnClick);
        btnNumber9.setOnClickListener(keyOnClick);

        btnBackspace.setOnClickListener(onClickListener);
        btnSubmit.setOnClickListener(onClickListener);
        etAccount.setOnClickListener(onClickListener);
        etPassword.setOnClickListener(onClickListener);

        // Returning false leaves the long press unconsumed, so the ordinary backspace click can
        // still run on release after the field is cleared.
        btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearEditText();
                return false;
            }
        });

        // Back is acted on only for ACTION_DOWN and is then consumed, so the matching ACTION_UP
        // does not cancel a second time.
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (callback != null) callback.onCancel();
                    hide();
                    return true;
                }
                return false;
            }
        });
        // Taps that reach the full-screen root rather than a child control count as a cancel.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCancel();
                hide();
            }
        });
    }

    /**
     * With no view yet, the work is posted at once. If a view exists, it is delayed by 50 ms, and
     * init then returns early so the existing view is reused.
     */
    public synchronized void show(Callback callback) {
        // The callback is replaced immediately, although the panel appears only when the posted
        // task runs.
        this.callback = callback;
        if (mView == null) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(null);
                }
            });
        } else {
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(null);
                }
            }, 50);
        }
    }

    /**
     * Prefills the account with grantUser; a null or empty grantUser behaves like the one-argument
     * form.
     */
    public synchronized void show(final String grantUser, Callback callback) {
        this.callback = callback;
        if (mView == null) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(grantUser);
                }
            });
        } else {
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(grantUser);
                }
            }, 50);
        }
    }

    protected void showDialog(String grantUser) {
        // The tag marks attachment. If the view is already attached, it is removed and added again
        // with the current mLayoutParams.
        if (mView.getTag() == null) {
            mWindowManager.addView(mView, mLayoutParams);
            mView.setTag("VISIBLE");
        } else {
            mWindowManager.removeView(mView);
            mWindowManager.addView(mView, mLayoutParams);
        }
        etAccount.setText("");
        etPassword.setText("");
        // This clear is posted, so it runs after the tag is set above and hides any hint left from
        // the previous session.
        setHintText("", true);
        if (!TextUtils.isEmpty(grantUser)) {
            etAccount.setText(grantUser);
            // Example: grantUser admin fills the field and disables it, while any other user such
            // as 1001 fills it and keeps it editable. In both cases the pad starts on the
            // password.
            etAccount.setEnabled(!ACCOUNT_ADMIN.equals(grantUser));
            focusType = 1;
            etPassword.setCursorVisible(true);
        } else {
            // Without grantUser, the pad starts on the account field.
            focusType = 0;
            etAccount.setEnabled(true);
            etAccount.setCursorVisible(true);
        }
    }

    /**
     * 设置提示信息
     * @param success true-登录成功，false-登录失败
     */
    public void setHintText(@StringRes int resId, boolean success) {
        setHintText(ResManager.getInstance().getString(resId), success);
    }

    /**
     * 设置提示信息
     * @param success true-登录成功，false-登录失败
     */
    public void setHintText(final String description, final boolean success) {
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler and does nothing once the panel is detached or destroyed, so
                // a result that arrives after hide is dropped.
                if (mView == null || mView.getTag() == null) return;
                // An empty description is the reset form used before each edit: it hides the hint
                // and clears its text.
                if (TextUtils.isEmpty(description)) {
                    tvHint.setVisibility(View.GONE);
                    tvHint.setText("");
                } else {
                    Drawable drawable = null;
                    if (success) {
                        tvHint.setTextColor(Color.parseColor("#56ED99"));
                        drawable = ResManager.getInstance().getDrawable(R.drawable.dialog_login_success_icon);
                    } else {
                        tvHint.setTextColor(Color.parseColor("#FF2A68"));
                        drawable = ResManager.getInstance().getDrawable(R.drawable.dialog_login_fail_icon);
                    }
                    // The icon goes on the left side. If ResManager returns no drawable, the
                    // previous icon stays.
                    if (drawable != null) tvHint.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tvHint.setText(description);
                    tvHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public synchronized void hide() {
        // Nothing to do before the first init or after an earlier hide has finished.
        if (mWindowManager == null) return;
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null || mView.getTag() == null) return;
                mView.setTag(null);
                mWindowManager.removeView(mView);
                // Dropping both references makes the next show inflate and attach a fresh view
                // through init.
                mView = null;
                mWindowManager = null;
            }
        });
    }

    private final View.OnClickListener keyOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // The digit comes from the button's text, so changing a label in the layout changes
            // what gets typed.
            final String key = button.getText().toString();
            appendEditText(key);
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnBackspace) {
                backspaceEditText();
            }else if (v == btnSubmit) {
                // Submit only reports the current texts. The panel stays up so the caller can show
                // a result with setHintText and close it with hide.
                if (callback != null) callback.onConfirm(etAccount.getText().toString(),
                        etPassword.getText().toString());
            } else if (v == etAccount) {
                // Tapping a field only redirects the pad to it and shows its cursor.
                focusType = 0;
                etAccount.setCursorVisible(true);
            } else if (v == etPassword) {
                focusType = 1;
                etPassword.setCursorVisible(true);
            }
        }
    };

    private synchronized void appendEditText(String key) {
        // Any edit clears the current hint first.
        setHintText("", true);
        if (focusType == 0) {
            String content = etAccount.getText().toString();
            content += key;
            etAccount.setText(content);
            // Moving the selection to the end keeps the cursor after the last digit; for example,
            // 12 plus key 3 gives 123 with the cursor after the 3.
            etAccount.setSelection(content.length());
        }

        if (focusType == 1) {
            String content = etPassword.getText().toString();
            content += key;
            etPassword.setText(content);
            etPassword.setSelection(content.length());
        }
    }

    private synchronized void backspaceEditText() {
        setHintText("", true);
        if (focusType == 0) {
            String content = etAccount.getText().toString();
            // Drops the last character: 123 becomes 12, and a one-character or empty field becomes
            // empty.
            if (content.length() > 1) {
                content = content.substring(0, content.length() - 1);
            } else {
                content = "";
            }
            etAccount.setText(content);
            // The cursor is moved only when text remains.
            if (content.length() != 0) etAccount.setSelection(content.length());
        }

        if (focusType == 1) {
            String content = etPassword.getText().toString();
            if (content.length() > 1) {
                content = content.substring(0, content.length() - 1);
            } else {
                content = "";
            }
            etPassword.setText(content);
            etPassword.setSelection(content.length());
        }
    }

    private synchronized void clearEditText() {
        setHintText("", true);
        // Clear wipes only the field the pad is on and leaves the other one intact.
        if (focusType == 0) {
            etAccount.setText("");
        }

        if (focusType == 1) {
            etPassword.setText("");
        }
    }

    /**
     * onConfirm is invoked from the submit click, and onCancel from the back key or a tap on the
     * root.
     */
    @UiThread
    public interface Callback {
        /** 取消回调 */
        void onCancel();
        /** 点击确定按钮回调 */
        void onConfirm(String account, String password);
    }

}
