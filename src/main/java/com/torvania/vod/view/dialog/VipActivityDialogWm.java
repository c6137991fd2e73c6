/*
 * A singleton that shows a full-screen VIP activity panel by adding a view straight to
 * WindowManager. show(entity) posts a task to the app handler. That task calls init(), which
 * builds the window manager, layout params and view only when mWindowManager is null, and then
 * showDialog(). showDialog adds the view once, marks it with a tag and updates the activity name.
 * hide() posts a removal that clears the tag and nulls both mView and mWindowManager, so the next
 * show rebuilds everything. The view's tag records attachment: null means the view is not added.
 * Close and Back hide the panel. Receive opens VipReceiveDialogWm with the stored entity and then
 * hides this one.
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
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.eventbusmsg.EventVipActivity;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.view.custom.NoFocusKeyListenerFrameLayout;

public class VipActivityDialogWm {
    /**
     * The field is volatile so the double-checked lock in getInstance publishes a fully built
     * instance.
     */
    private static volatile VipActivityDialogWm mInstance;

    private WindowManager mWindowManager;
    private NoFocusKeyListenerFrameLayout mView;
    private WindowManager.LayoutParams mLayoutParams;

    private EventVipActivity entity;
    private Button vipReceiveBtn;
    private TextView vipActivityNameTv;

    public static VipActivityDialogWm getInstance() {
        if (mInstance == null) {
            synchronized (VipActivityDialogWm.class) {
                if (mInstance == null) {
                    mInstance = new VipActivityDialogWm();
                }
            }
        }
        return mInstance;
    }

    public synchronized void init() {
        // init is a no-op until hide() nulls mWindowManager, so repeated shows reuse the same
        // view.
        if (this.mWindowManager != null) return;

        // The window service comes from the current activity, while the layout is inflated with
        // the application context.
        mWindowManager = (WindowManager) MyApplication.sActivity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        // 指定窗口的宽高
        mLayoutParams.width = SystemUtil.screenWidth;
        mLayoutParams.height = SystemUtil.screenHeight;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mView = (NoFocusKeyListenerFrameLayout) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.dialog_vip_activity, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        Button closeBtn = (Button) mView.findViewById(R.id.btn_close);
        vipReceiveBtn = (Button) mView.findViewById(R.id.btn_receive);
        vipActivityNameTv = (TextView) mView.findViewById(R.id.tv_name);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // entity is the last non-null value passed to show, and stays null if none was ever given.
        vipReceiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipReceiveDialogWm.getInstance().show(entity);
                hide();
            }
        });

        // Back on key-down hides the panel and consumes the event. All other keys return false and
        // pass on.
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        //退出键
                        case KeyEvent.KEYCODE_BACK: {
                            hide();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * With no view yet, the task is posted at once. Otherwise it runs after a 50 ms delay. Both
     * paths go through init() so the view exists before showDialog uses it.
     */
    public synchronized void show(EventVipActivity entity) {
        if (mView == null) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(entity);
                }
            });
        } else {
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(entity);
                }
            }, 50);
        }
    }

    protected void showDialog(EventVipActivity entity) {
        // A non-null tag means the view is already added. Showing again while visible then only
        // updates the entity and name instead of adding the view twice.
        if (mView.getTag() == null) {
            vipReceiveBtn.requestFocus();
            mWindowManager.addView(mView, mLayoutParams);
            mView.setTag("VISIBLE");
        }
        // A null entity keeps the previous entity and name text.
        if (entity != null ) {
            this.entity = entity;
            vipActivityNameTv.setText(entity.name);
        }
    }

    public synchronized void hide() {
        // If the panel was never built or was already torn down, no task is posted.
        if (mWindowManager==null) return;
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // State is checked again inside the task because it may change between posting and
                // running. A second hide finds the tag null and returns.
                if (mView == null || mView.getTag() == null) {
                    return;
                }
                mView.setTag(null);
                mWindowManager.removeView(mView);
                // Nulling both fields makes the next show() run init() again and inflate a fresh
                // view.
                mView = null;
                mWindowManager = null;
            }
        });
    }
}
