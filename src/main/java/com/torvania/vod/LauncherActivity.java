/*
 * Shows a splash image and drives app startup through a chain of numbered EventBus messages. On a
 * first launch it claims the static init flag, sets the background bitmap, keeps any CMD query
 * parameter from the launching URI and starts PermissionUtil on a worker thread. Each message
 * handled in getEventBus starts one startup step; message 20 runs initApp, which starts the
 * recording, scoring, APM and video cache managers and then opens MainActivity with the kept
 * command as the "initCmd" extra. Failure messages or exceptions show a toast, finish, and shut
 * the application down. onDestroy releases the bitmap and clears the init flag.
 */
package com.torvania.vod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.InitDbManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.manager.VideoCacheManager;
import com.torvania.vod.manager.apm.ApmManager;
import com.torvania.vod.receiver.MyOrientationDetector;
import com.torvania.vod.record.AudioRecordManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.speech.SpeechCmdManager;
import com.torvania.vod.utils.PermissionUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {
    /**
     * Holds the splash drawable as its background; onDestroy detaches it before recycling the
     * bitmap so the view never draws a recycled bitmap.
     */
    private View mainPage;
    private BitmapDrawable bitmapDrawable;
    private Bitmap bitmapScal;
    private TextView tipsTv;

    /**
     * Static, so it spans instances: true from a first onCreate until onDestroy, and any launcher
     * created in between finishes at once.
     */
    public static boolean init = false;

    private MyOrientationDetector orientationDetector;

    /**
     * Voice command from the launch URI; stays "" without a URI, and becomes null when the URI has
     * no CMD parameter, since Uri.getQueryParameter returns null then.
     */
    private String cmd = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the app runs, a new launch (a voice command's URI) goes on to the running
        // MainActivity, whose onNewIntent reads the URI.
        if (MyApplication.sActivity != null) {
            startActivity(new Intent(this, MainActivity.class).setData(getIntent().getData()));
            finish();
            return;
        }
        // Locking on the class makes the check and the set of init one atomic step.
        synchronized (LauncherActivity.class) {
            if (init) {
                KLog.e("LauncherActivity already init");
                finish();
                return;
            }
            init = true;
        }
        SystemUtil.init(this);

        //初始化方向传感器
        orientationDetector = new MyOrientationDetector(LauncherActivity.this);

        setContentView(R.layout.activity_launcher);
        EventBusManager.register(this);

        bitmapScal = QrcodeUtil.getBitmap(LauncherActivity.this, R.drawable.bg_app_launcher_wanchang);

        tipsTv = (TextView) findViewById(R.id.tips_tv);
        mainPage = findViewById(R.id.img_launch);
        bitmapDrawable = new BitmapDrawable(getResources(), bitmapScal);
        bitmapDrawable.setCallback(null);
        mainPage.setBackground(bitmapDrawable);


        if (getIntent() != null) {
            KLog.i("onCreate>>>>>>" + getIntent().getScheme());
            Uri uri = getIntent().getData();
            if (uri != null) {
                KLog.i("speech: uri = " + uri);
                cmd = uri.getQueryParameter("CMD");
                KLog.i("speech: CMD = " + cmd);
            }
        }

        // Permission setup runs off the main thread; the system's answer reaches PermissionUtil
        // through onRequestPermissionsResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.init(LauncherActivity.this);
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        KLog.i("onNewIntent>>>>>>" + getIntent().getScheme());
        Uri uri = getIntent().getData();
        if (uri != null) {
            KLog.i("speech: uri = " + uri);
            cmd = uri.getQueryParameter("CMD");
            KLog.i("speech: CMD = " + cmd);
            SpeechCmdManager.getInstance().receive(cmd);
        }
        KLog.i("onNewIntent>speech:  songName = " + getIntent().getStringExtra("songName"));
    }


    private void gotoMainActivity() {
        // The posted Runnable reads cmd when it runs, not when it is posted, so a command from
        // onNewIntent that lands before then is the one sent.
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                intent.putExtra("initCmd", cmd);
                startActivity(intent);
                KLog.i("go to MainActivity");
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.setResult(requestCode, permissions, grantResults);
    }

    /**
     * Delivered on the main thread, which the Toast and tipsTv updates need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg messageEvent) {
        switch (messageEvent.what) {
            case 1: {
                KLog.i("request permissions success ...");
                SongStorageManager.getInstance().init();
                break;
            }
            // Permission failure ends startup: the activity finishes and the application's
            // onDestroy runs.
            case 2: {
                KLog.e("request permissions failure... exit");
                Toast.makeText(LauncherActivity.this, "Request permissions failure...", Toast.LENGTH_LONG).show();
                finish();
                MyApplication.getInstance().onDestroy();
                break;
            }
            case 18: {
                DiskSongManager.getInstance().init();
                break;
            }
            case 19: {
                InitDbManager.getInstance().init();
                break;
            }
            case 20: {
                initApp();
                break;
            }
            // obj must be a String, or the cast throws ClassCastException; the text becomes
            // visible in tipsTv.
            case 17: {
                String str = (String) messageEvent.obj;
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText(str);
                break;
            }
        }
    }

    private void initApp() {
        // Any Exception from these steps aborts startup, so MainActivity opens only if every step
        // succeeds; for example, if VideoCacheManager.init throws, the toast shows and the app
        // shuts down instead.
        try {
            KLog.i("initApp ... ");
            // Global recording starts first when enabled, independent of the SUPPORT_RECORD pair
            // below.
            if (AppConstants.System.GLOBAL_RECORD) AudioRecordManager.getInstance().startRecord();
            //ROK录音
            if (AppConstants.System.SUPPORT_RECORD) {
                RecordMp3Manager.getInstance().init();
                ScoreManager.getInstance().init();
            }
            ApmManager.startLogcatAndApm(MyApplication.getInstance());
            VideoCacheManager.getInstance().init();
            gotoMainActivity();
        } catch (Exception e) {
            Toast.makeText(LauncherActivity.this, "An exception occurred at startup", Toast.LENGTH_LONG).show();
            finish();
            MyApplication.getInstance().onDestroy();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * activity在前台时启用方向监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        //注册监听器
        if (orientationDetector != null && orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
            KLog.i("orientationDetector: enable");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only logs when the app has left the foreground; no state changes here.
        if (!SystemUtil.isOnForground(this)) {

            KLog.e(TAG + ": 页面不在前台");
        }
    }

    /**
     * activity切换到后台时停用方向监听
     */
    @Override
    protected void onPause() {
        super.onPause();
        //取消监听器
        if (orientationDetector != null && orientationDetector.canDetectOrientation()) {
            orientationDetector.disable();
            KLog.i("orientationDetector: disable");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release order matters: the view lets go of the drawable before the drawable and its
        // bitmap are dropped and the bitmap is recycled.
        if (mainPage != null) {
            mainPage.setBackground(null);
        }
        if (bitmapDrawable != null) {
            bitmapDrawable.setCallback(null);
            bitmapDrawable = null;
        }
        if (bitmapScal != null) {
            bitmapScal.recycle();
            bitmapScal = null;
        }
        System.gc();

        // Clearing the flag lets a later launch run the full startup again.
        init = false;
        EventBusManager.unregister(this);
        KLog.i(TAG + ": onDestroy finish");
    }

}
