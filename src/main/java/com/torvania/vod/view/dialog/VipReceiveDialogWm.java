/*
 * Shows a VIP receive overlay by adding a full-screen view straight to the window manager of
 * MyApplication.sActivity. The overlay displays a QR image and rule text taken from an
 * EventVipActivity. A single shared instance builds the view lazily in init(), and show() and
 * hide() post their work to MyApplication.HANDLER. The view's tag records whether it is attached.
 * hide() detaches the view and nulls both mView and mWindowManager, so the next show() rebuilds
 * everything through init().
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.eventbusmsg.EventVipActivity;
import com.torvania.vod.manager.QrcodeManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.view.custom.NoFocusKeyListenerRelativeLayout;

public class VipReceiveDialogWm {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VipReceiveDialogWm mInstance;
    private WindowManager mWindowManager;
    private NoFocusKeyListenerRelativeLayout mView;
    private WindowManager.LayoutParams mLayoutParams;

    private Button btnClose;
    private ImageView qrcodeIv;
    private TextView vipReceiveRuleTv;

    public static VipReceiveDialogWm getInstance() {
        if (null == mInstance) {
            synchronized (VipReceiveDialogWm.class) {
                if (null == mInstance) {
                    mInstance = new VipReceiveDialogWm();
                }
            }
        }
        return mInstance;
    }

    public synchronized void init() {
        // init() does nothing while mWindowManager is set. Because hide() nulls it, init() runs
        // again after every hide.
        if (mWindowManager != null) {
            return;
        }
        mWindowManager = (WindowManager) MyApplication.sActivity.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        // The overlay covers the screen size recorded in SystemUtil, with a transparent pixel
        // format.
        mLayoutParams.width = SystemUtil.screenWidth;
        mLayoutParams.height = SystemUtil.screenHeight;
        mLayoutParams.format = PixelFormat.TRANSPARENT;

        mView = (NoFocusKeyListenerRelativeLayout) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.dialog_vip_receive, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        btnClose = mView.findViewById(R.id.btn_close);
        qrcodeIv = mView.findViewById(R.id.qrcode_iv);
        vipReceiveRuleTv = mView.findViewById(R.id.tv_rule);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Back pressed (on key down) closes the overlay; every other key returns false so it is
        // handled normally.
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    public synchronized void show(final EventVipActivity eventVipActivity) {
        // If the view is not built yet, init() and showDialog() are posted together. Otherwise
        // showDialog() runs after a 50 ms delay and first rechecks mView, because a hide() in
        // between nulls it.
        if (null == mView) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(eventVipActivity);
                }
            });
            return;
        }

        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    showDialog(eventVipActivity);
                }
            }
        }, 50);
    }

    protected void showDialog(EventVipActivity eventVipActivity) {
        // A null tag means the view is not attached. Only then is it added, so repeated show()
        // calls just refresh the QR image and text.
        if (null == mView.getTag()) {
            btnClose.requestFocus();
            mWindowManager.addView(mView, mLayoutParams);
            mView.setTag("VISIBLE");
        }
        if (eventVipActivity != null) {
            // The QR image encodes vipUrl, and the rule string is filled with vipDays.
            QrcodeManager.getInstance().createQrcodeWithString(qrcodeIv, eventVipActivity.vipUrl, 0);
            // 设置规则
            ResManager.getInstance().setTextReplaceXXX(vipReceiveRuleTv, R.string.vip_activity_rule_content, "" + eventVipActivity.vipDays);
        } else {
            // 默认文案
            vipReceiveRuleTv.setText(R.string.vip_activity_rule_content);
        }
    }

    public synchronized void hide() {
        if (mWindowManager == null) {
            return;
        }
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    // Removal happens only when the tag shows the view as attached, which prevents
                    // removing a view that was never added.
                    if (null != mView.getTag()) {
                        mView.setTag(null);
                        mWindowManager.removeView(mView);
                        mView = null;
                        mWindowManager = null;
                    }
                }
            }
        });
    }
}
