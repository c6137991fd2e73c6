/*
 * Builds a test screen that wires layout buttons, seek bars and check boxes to one shared
 * IMediaPlayer and a separate IAudioPlayer. onCreate registers every listener: the open and
 * next-song buttons stop, reset and load a path from the path arrays and call prepareAsync, and
 * the OnPreparedListener then starts playback. A background thread checks the player every 300 ms
 * and posts position text to the UI thread until onDestroy sets mDestroyed, releases the player
 * and clears the field, which is why most handlers check for null. Video goes to
 * GLSurfaceRenderView instances attached to the same player: one in the main layout, others added
 * to a container, and a presentation on a secondary display.
 */
package com.kk.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.kk.media.audio_mixer.SSAudioMixer;
import com.kk.media.audio_mixer.SSAudioResampler;
import com.kk.media.audio_track.SSSystemRecord;
import com.kk.media.player.IAudioPlayer;
import com.kk.media.player.IMediaPlayer;
import com.kk.media.player.PlayAudioCallback;
import com.kk.media.player.SSAudioPlayer;
import com.kk.media.player.SSPlayerFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds all player state in fields shared by anonymous listeners; the progress thread posts its
 * view updates back through runOnUiThread.
 */
public class SSPlayerDemoMainActivity extends AppCompatActivity {
    final static String TAG = "__ssplayer__";

    private PlayerPresentation demoChatPresentation;
    /**
     * Track IDs read by the mix and track buttons; it starts empty, so those handlers stop at
     * their not-open or not-found toasts until it holds IDs.
     */
    private int[] mAudioTracks = new int[0];
    /**
     * Passed to loop() after each prepareAsync in the open and next-song handlers.
     */
    private boolean mLoop = false;
    /**
     * Shared by every handler; onDestroy releases it and sets it to null, which is why most
     * handlers check it first.
     */
    IMediaPlayer ssMediaPlayer = SSPlayerFactory.createPlayer(true);
    /**
     * Constructed during field initialisation with this activity, before onCreate runs; its
     * listeners are set at the end of onCreate.
     */
    IAudioPlayer mAudioPlayer = new SSAudioPlayer(this);
    /**
     * Volume sent to both channels by the volume buttons and kept between 0 and 1; the player is
     * not sent it until the first press.
     */
    float mVolume = 0.5f;
    /**
     * Passed unchanged to setPlayTrackInfo by the next-song handler, together with the two fields
     * below.
     */
    private String sOrign = "右";
    private String sVocal = "左";
    private String sGuide = "0";
    // The song server; the system property kk.media.host points the demo at another one.
    static final String MEDIA_HOST = System.getProperty("kk.media.host", "http://media.example:50000");
    String mp3Arry[] = {
       MEDIA_HOST + "/songhfs?songid=J2010001",
       MEDIA_HOST + "/songhfs?songid=J2010002",
            MEDIA_HOST + "/songhfs?songid=J2010003",
            MEDIA_HOST + "/songhfs?songid=J2010004",
            MEDIA_HOST + "/songhfs?songid=J2010005",
            MEDIA_HOST + "/songhfs?songid=J2010006",
            MEDIA_HOST + "/songhfs?songid=J2010007",
            MEDIA_HOST + "/songhfs?songid=J2010008"
};
    // /sdcard is the device's external storage, here taken from Environment as on any host.
    String  mvArray[] = {Environment.getExternalStorageDirectory() + "/kk/h265_decrypt_197774.mkv"};

    /**
     * Cursors into the two path arrays; each getter advances first, then wraps.
     */
    private int sIndex = 0;
    private int sMp3Index = 0;

    /**
     * Advances and wraps before reading, so the first call returns index 1 when there is more than
     * one path; with mvArray's single entry, (n + 1) % 1 is 0 and the same file comes back every
     * time.
     */
    String getRandomPath(){
        sIndex++;
        sIndex = sIndex % mvArray.length;
        Log.d(TAG, "getRandomPath: 播放路：" + mvArray[sIndex]);
        return mvArray[sIndex];
    }
    /**
     * Same rotation over the eight song URLs: calls return index 1, 2 and so on up to 7, then 0 on
     * the eighth call, and the cycle repeats.
     */
    String getMp3RandomPath(){
        sMp3Index++;
        sMp3Index = sMp3Index % mp3Arry.length;
        Log.d(TAG, "getRandomPath: 播放路：" + mp3Arry[sMp3Index]);
        return mp3Arry[sMp3Index];
    }

    /**
     * Both arrays have three slots filled in onCreate from bt1..bt3 and cb1..cb3; handlers index
     * them in parallel with mAudioTracks.
     */
    Button  mTrackButton[] = new Button[3];
    CheckBox  mMixCheckButton[] = new CheckBox[3];
    /**
     * Paused and stopped by the pause and stop buttons only when non-null.
     */
    SSAudioMixer mMixer;
    SSSystemRecord mSystemRecord;

    private SeekBar    mMixPercent;
    private TextView mTvTotal;

    /**
     * Dispatches on the clicked view's id. The open branch loads a fixed local file, starts async
     * preparation and turns looping on; the audio player's onPrepared listener set in onCreate
     * then starts it.
     */
    public void onAudioClick(View v) {
        int id = v.getId();
        if (id == R.id.btAudioOpen) {
            if (mAudioPlayer != null) {
                mAudioPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/kk/audio/11452.mpg");
                mAudioPlayer.prepareAsync();
                mAudioPlayer.loop(true);
            }
        } else if (id == R.id.btAudioPlay) {
            // Hiding the 200x200 test SurfaceView destroys its surface and showing it creates a
            // new one, so these two buttons exercise the holder callbacks logged in onCreate.
            mTestSurfaceView.setVisibility(View.GONE);
        }  else if (id == R.id.btAudioPause) {
            mTestSurfaceView.setVisibility(View.VISIBLE);
        }  else if (id == R.id.btAudioStop) {
            ssMediaPlayer.testForceStop();
        }  else if (id == R.id.btAudioLoop) {
            if (mAudioPlayer != null) {
                mAudioPlayer.loop(true);
            }
        }  else if (id == R.id.btAudioUnLoop) {
            if (mAudioPlayer != null) {
                mAudioPlayer.loop(false);
            }
        }  else if (id == R.id.btDemuxAudio) {
            // The three demux buttons pass 1, 2 and 3 to setDemuxType.
            if (ssMediaPlayer != null)
                ssMediaPlayer.setDemuxType(1);
        }  else if (id == R.id.btDemuxVideo) {
            ssMediaPlayer.setDemuxType(2);

        }  else if (id == R.id.btDemuxAudioAndVideo) {
            ssMediaPlayer.setDemuxType(3);
        }

    }


    SSAudioResampler  ssAudioResampler = new SSAudioResampler(1, 48000, 2, 1, 44100, 2, 100);

    private View.OnClickListener mChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    CheckBox  mCbWidth;
    CheckBox  mCbHeight;

    GLSurfaceView view;

    LinearLayout surfaceContainer = null;
    SurfaceView mTestSurfaceView = null;
    LinearLayout mVideoContainer = null;


    /**
     * A Timer starts its own thread when constructed, so this one exists from field initialisation
     * until onDestroy cancels it.
     */
    Timer  mCurrentPositiontimer = new Timer();
    /**
     * Written on the UI thread in onDestroy and read by the progress thread, hence volatile so the
     * loop sees the change.
     */
    private volatile boolean mDestroyed = false;


    /**
     * Needs setContentView first, since findViewById returns null before the layout is set;
     * onCreate calls it after that.
     */
    void initChangeView() {
        findViewById(R.id.changeSizeAdd).setOnClickListener(mChangeClick);
        findViewById(R.id.changeSizeDel).setOnClickListener(mChangeClick);
        mCbWidth = findViewById(R.id.cbWidth);
        mCbHeight = findViewById(R.id.cbHeight);
    }

    /**
     * Called once from onCreate; any further calls come only from its own callback.
     */
    private void getPermission() {
        PermissionManager.getInstance().checkPermission(this, new PermissionManager.Callback() {
            @Override
            public void result(boolean result) {
                // The manager is released before the result is checked, so each retry through
                // getPermission begins from a released instance. A refused permission is asked for
                // again only while the system still asks the user; once it refuses at once ("don't
                // ask again"), asking again would repeat with no end.
                PermissionManager.getInstance().release();
                if (!result) {
                    Toast.makeText(SSPlayerDemoMainActivity.this, "请授予需要的权限，不然程序无法正常使用", Toast.LENGTH_LONG).show();
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        getPermission();
                }

            }
        });
    }

    /**
     * Shared by the three check boxes and the start-mix button; only the start button's id takes
     * the branch below.
     */
    View.OnClickListener  onMixClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btStartMix) {
                if (mAudioTracks.length == 0) {
                    Toast.makeText(SSPlayerDemoMainActivity.this, "文件没有打开，不能操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Integer> arr = new ArrayList<>();

                // A checked box counts only if mAudioTracks has a track at that index. Example:
                // two tracks and all three boxes checked gives a list of two IDs, which passes the
                // size check; three tracks and three checks gives three and is refused.
                for (int i = 0; i < 3; i++) {
                    if (mMixCheckButton[i].isChecked()) {
                        if (i < mAudioTracks.length) {
                            arr.add(mAudioTracks[i]);
                        }
                    }
                }
                if (arr.size() > 2) {
                    Toast.makeText(SSPlayerDemoMainActivity.this, "选的太多了呀，不能操作", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    };


    /**
     * Wraps a streaming AudioTrack fixed at 48000 Hz, stereo, 16-bit PCM on the music stream.
     * Every method checks pcmTrack, so calls before create, or on devices where create builds
     * nothing, do nothing.
     */
    class InnerAudioTrack {
        private final static int mSampleRateInHz = 48000;
        private final static int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        private final static int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private final static int mStreamType = AudioManager.STREAM_MUSIC;
        private int mMinBufferSize;
        private int mMode = AudioTrack.MODE_STREAM;
        private AudioTrack  pcmTrack;

        void create(){
            // The buffer is the platform minimum for this exact rate, channel mask and encoding;
            // the same constants go to the constructor so the size matches the track.
            mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
            // Only API 21 and up get a track; below that pcmTrack stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                pcmTrack = new AudioTrack(mStreamType, mSampleRateInHz, mChannelConfig, mAudioFormat, mMinBufferSize, mMode);
        }

        void play() {
            if(pcmTrack != null)
                pcmTrack.play();
        }
        void pause(){
            if(pcmTrack != null)
                pcmTrack.pause();
        }
        /**
         * Writes pcmStreamSize bytes from the start of pcmData; the caller must keep pcmStreamSize
         * within the array length.
         */
        void write(byte[]pcmData, int pcmStreamSize){
            if(pcmTrack != null)
                pcmTrack.write(pcmData, 0, pcmStreamSize);

        }
        void stop(){
            if(pcmTrack != null)
                pcmTrack.stop();

        }
    }

    /**
     * Created with the activity, but no track exists until create() is called on it.
     */
    InnerAudioTrack  mInnerAudioTrack = new InnerAudioTrack();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssplayer_demo_activity_main);
        getPermission();

        // A platform MediaPlayer, used only as the target of the reflective call below.
        MediaPlayer mMedia = new MediaPlayer();

        // invokeMethod turns the boxed 2 into an int parameter, so this looks up a public
        // switchChannel(int); if none exists the exception is printed, null is returned and
        // onCreate carries on.
        invokeMethod(mMedia,"switchChannel",new Object[]{new Integer(2)});


        // Logged only; this value sizes nothing.
        int nMinBuffer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        Log.i(TAG, "onCreate: minBufferSize:" + nMinBuffer);

        ssMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Log.i(TAG, "onSeekComplete: 111111111111111  " + mp.getCurrentPosition());
            }
        });

        // Runs an empty task at once and then every 100 ms on the timer's thread until onDestroy
        // cancels the timer.
        mCurrentPositiontimer.schedule(new TimerTask(){

            @Override
            public void run() {
            }
        }, 0, 100);

        // Optional container: when the layout has it, a full-size GLSurfaceRenderView is attached
        // to the shared player as background video output.
        FrameLayout layout = (FrameLayout) findViewById(R.id.video_backgroud_continer);
        if (layout != null) {
            GLSurfaceRenderView mGLSurfaceRenderView = new GLSurfaceRenderView(this);
            mGLSurfaceRenderView.attachPlayer(ssMediaPlayer);
            layout.addView(mGLSurfaceRenderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Builds the presentation on the first presentation-category display only when none exists
        // yet, and reuses it afterwards. With no such display demoChatPresentation stays null and
        // the click does nothing.
        findViewById(R.id.btnShowMV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demoChatPresentation == null) {
                    DisplayManager mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

                    Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                    if (displays.length > 0)
                        demoChatPresentation = new PlayerPresentation(SSPlayerDemoMainActivity.this, displays[0],ssMediaPlayer);
                }

                if (demoChatPresentation != null) {
                    if (!demoChatPresentation.isShowing())
                        demoChatPresentation.show();
                }
            }
        });
        // Dismisses and drops the presentation, so the next show click looks up displays again and
        // builds a new one.
        findViewById(R.id.btnHideMV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demoChatPresentation != null) {
                    demoChatPresentation.dismiss();
                    demoChatPresentation = null;
                }
            }
        });


        surfaceContainer = (LinearLayout)findViewById(R.id.testContainer);
        mVideoContainer = (LinearLayout)findViewById(R.id.videoContainer);
        // A small test view whose surface callbacks only log; onAudioClick hides and shows it.
        mTestSurfaceView = new SurfaceView(this);
        SurfaceHolder holder = mTestSurfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                Log.i(TAG, "222222222222222222222surfaceCreated: 1111111111111111");
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                Log.i(TAG, "22222222222222222222222222222surfaceDestroyed: 22222222222222222");
            }
        });
        // LinearLayout.LayoutParams takes pixels, so its on-screen size depends on the screen
        // density.
        surfaceContainer.addView(mTestSurfaceView, new LinearLayout.LayoutParams(200, 200));

        initChangeView();

        ssMediaPlayer.registerReceiver(this);

        findViewById(R.id.delPitch).setOnClickListener(onPitchClick);
        findViewById(R.id.oriPitch).setOnClickListener(onPitchClick);
        findViewById(R.id.addPitch).setOnClickListener(onPitchClick);

        // Loads the next path and the track info held in sOrign, sVocal and sGuide, in the order
        // stop, reset, set source, prepareAsync; playback begins in the OnPreparedListener, which
        // also replaces the track info with its own values.
        findViewById(R.id.idNextSong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    ssMediaPlayer.stop();
                    ssMediaPlayer.reset();

                    try {
                        Map<String,String>  map = new HashMap<>();
                        map.put("k1", "v1");
                        map.put("k2", "v2");

                        // If setDataSource throws, the error is printed, but prepareAsync and loop
                        // still run below.
                        ssMediaPlayer.setDataSource(getRandomPath());
                        ssMediaPlayer.setPlayTrackInfo(sOrign, sVocal, sGuide);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ssMediaPlayer.prepareAsync();
                    ssMediaPlayer.loop(mLoop);
                }
            }
        });

        Button btnOpen = (Button) findViewById(R.id.btOpen);
        mTvTotal = (TextView)findViewById(R.id.txDuration);
        mMixPercent = (SeekBar)findViewById(R.id.mixVolume);

        if (mMixPercent != null) {
            // With a maximum of 100 the percent is progress / 100; for example progress 35 sends
            // 0.35 to setMixVolumePercent.
            mMixPercent.setMax(100);
            mMixPercent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Applies the value only when the user lets go, so a drag sends one call, not one
                // per step.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (ssMediaPlayer == null)
                        return;

                    long currentProgress = seekBar.getProgress();
                    double percent = currentProgress / (double) seekBar.getMax();
                    ssMediaPlayer.setMixVolumePercent((float) percent);
                    Log.d(TAG, "onStopTrackingTouch: " + percent);
                }
            });
        }

        mSeekBar = (SeekBar)findViewById(R.id.seekBar);
        if (mSeekBar != null) {
            // 1000 steps give a seek resolution of a thousandth of the duration.
            mSeekBar.setMax(1000);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (ssMediaPlayer == null)
                        return;
                    // Maps the bar position to a time in getDuration's units. Example: progress
                    // 250 of 1000 is 0.25; with a duration of 200000 the seek goes to 50000.
                    long currentProgress = seekBar.getProgress();
                    double percent = currentProgress / (double) seekBar.getMax();
                    long seekPos = (long) (percent * ssMediaPlayer.getDuration());
                    Log.d(TAG, "onStopTrackingTouch: " + currentProgress + "  ,percent:" + percent
                            + ", seekPos:" + seekPos);

                    ssMediaPlayer.seekTo(seekPos);

                }
            });
        }

        // The ids must exist in the layout; the loop below calls setOnClickListener on each
        // without a null check.
        mMixCheckButton[0] = (CheckBox)findViewById(R.id.cb1);
        mMixCheckButton[1] = (CheckBox)findViewById(R.id.cb2);
        mMixCheckButton[2] = (CheckBox)findViewById(R.id.cb3);


        for (int i = 0; i < mMixCheckButton.length; i++) {
            mMixCheckButton[i].setOnClickListener(onMixClick);
        }

        findViewById(R.id.btStartMix).setOnClickListener(onMixClick);

       // Progress poller: sleeps 300 ms, then posts the text update to the UI thread, because
       // views may only be touched there.
       new Thread(new Runnable() {
           @Override
           public void run() {
               // This loop posts a UI update every 300 ms until the activity is destroyed. An
               // InterruptedException is printed and the loop keeps going.
               while (!mDestroyed){
                   try {
                       Thread.sleep(300);
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // Checked inside the posted runnable, since onDestroy may have
                               // cleared the field after this runnable was posted.
                               if (ssMediaPlayer == null)
                                   return;
                               if (!ssMediaPlayer.isPlaying())
                                   return;
                               long tm =ssMediaPlayer.getDuration();
                               long cur = ssMediaPlayer.getCurrentPosition();
                               // Clamping to 1 keeps the division below from dividing by zero
                               // before the duration is known.
                               if (tm < 1)
                                   tm = 1;

                               // Example: cur 65000 and tm 200000 give 0.325, shown as 0.325000 by
                               // %f, with times 01:05 and 03:20.
                               double fDelte = (double) cur / (double) tm;

                               String   sCur = TimeconvertToString(cur);

                               String   sTotal = TimeconvertToString(tm);

                               String  sOut = String.format("播放进度 %f  " +
                                       "%s --- %s", fDelte, sCur, sTotal);
                               if (mTvTotal != null)
                                  mTvTotal.setText(sOut);
                           }
                       });
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
           }
       }).start();
        if (btnOpen != null) {
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like next song but without setPlayTrackInfo; stop and reset run before the
                    // new path is set, and the OnPreparedListener starts playback.
                    Log.d(TAG, "onClick: 打开文件");
                    try {
                        ssMediaPlayer.stop();
                        ssMediaPlayer.reset();
                        String   path = getRandomPath();

                        Map<String,String>  map = new HashMap<>();
                        map.put("k1", "v1");
                        map.put("k2", "v2");

                        ssMediaPlayer.setDataSource(path);

                        ssMediaPlayer.prepareAsync();
                        ssMediaPlayer.loop(mLoop);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        findViewById(R.id.btDuration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    if(ssMediaPlayer.isPlaying()) {
                        // Jumps 2000 ahead of the current position, only while playing.
                        long current = ssMediaPlayer.getCurrentPosition() + 2000;
                        ssMediaPlayer.seekTo(current);
                    }
                }
            }
        });

        findViewById(R.id.btCurrentDuration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                        // Jumps 5000 back, clamped at 0: at position 3000 the target -2000 becomes
                        // 0. Unlike the forward button this runs whether or not the player is
                        // playing.
                        long current = ssMediaPlayer.getCurrentPosition() - 5000;
                        if (current < 0)
                            current = 0;
                        ssMediaPlayer.seekTo(current);
                }
            }
        });

        Button btPlay = (Button) findViewById(R.id.btPlay);
        Button btPause = (Button) findViewById(R.id.btPause);
        Button btStop = (Button) findViewById(R.id.btStop);
        findViewById(R.id.btTrackCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 当前音轨");
            }
        });
        Button btAudioTrack = (Button) findViewById(R.id.btSetView);

        mTrackButton[0] = (Button)findViewById(R.id.bt1);
        mTrackButton[1] = (Button)findViewById(R.id.bt2);
        mTrackButton[2] = (Button)findViewById(R.id.bt3);
        // Each button reads the mAudioTracks slot matching its position; index stays -1 when that
        // slot does not exist, and only then is the toast shown.
        for (int i = 0; i < 3; i++) {
            mTrackButton[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = -1;
                    int id = v.getId();
                    if (id == R.id.bt1) {
                        if (mAudioTracks.length > 0) {
                            index = mAudioTracks[0];
                            Log.d(TAG, "onClick: bt1" + mAudioTracks[0]);
                        }

                    } else if (id == R.id.bt2) {
                        if (mAudioTracks.length>1) {
                            index = mAudioTracks[1];
                            Log.d(TAG, "onClick: bt2" + mAudioTracks[1]);
                        } else {
                            Log.d(TAG, "onClick: 没有找到音轨");
                        }
                    } else if (id == R.id.bt3) {
                        if (mAudioTracks.length>2) {
                            index = mAudioTracks[2];
                            Log.d(TAG, "onClick: bt3" + mAudioTracks[2]);
                        } else {
                            Log.d(TAG, "onClick: 没有找到音轨");
                        }
                    }
                    if (index == -1) {
                        Toast.makeText(SSPlayerDemoMainActivity.this, "没有找到改音轨", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        btAudioTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.btDelSetView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each click adds another GLSurfaceRenderView to mVideoContainer, 500 px wide with height
        // -1 (MATCH_PARENT), and attaches it to the same player.
        findViewById(R.id.btSetFirstView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ssMediaPlayer != null){
                    GLSurfaceRenderView customerRender = new GLSurfaceRenderView(SSPlayerDemoMainActivity.this);
                    customerRender.setLayoutParams(new LinearLayout.LayoutParams(500,-1));
                    customerRender.attachPlayer(ssMediaPlayer);
                    mVideoContainer.addView(customerRender);

                }
            }
        });
        // Removes the last child of mVideoContainer, so views go away in the reverse of the order
        // they were added; with no children the container is left as it is.
        findViewById(R.id.btDelFirstView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ssMediaPlayer != null){
                    if(mVideoContainer.getChildCount() > 0)
                        mVideoContainer.removeViewAt(mVideoContainer.getChildCount()-1);

                    LinearLayout   layout = (LinearLayout) findViewById(R.id.frameSecond);

                }
            }
        });

        // Calls start only when the player reports it is not already playing.
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    if (!ssMediaPlayer.isPlaying()) {
                        ssMediaPlayer.start();
                    }
                }
            }
        });

        // Pauses the player, then the mixer when one exists.
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    ssMediaPlayer.pause();
                    if (mMixer != null)
                       mMixer.pause();
                }
            }
        });

        // Stops the player without resetting it; the open and next-song buttons reset before
        // loading again.
        btStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssMediaPlayer.stop();
                if(mSystemRecord != null)
                    mSystemRecord.stop();
                if(mMixer != null)
                    mMixer.stop();
            }
        });

        findViewById(R.id.btVolumeAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    // Steps of 0.1 clamped at 1.0: from the starting 0.5 the top is reached after
                    // about five presses, and later presses keep sending 1.0.
                    mVolume += 0.1;
                    if (mVolume > 1.0)
                        mVolume = 1.0f;
                    ssMediaPlayer.setVolume(mVolume, mVolume);
                    Log.d(TAG, "onClick: volune " + mVolume);
                }
            }
        });

        findViewById(R.id.btVolumeDEl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ssMediaPlayer != null) {
                    // Steps down by 0.1 and clamps at 0, so the value never goes negative.
                    mVolume -= 0.1;
                    if (mVolume <= 0.0f)
                        mVolume = 0;
                    ssMediaPlayer.setVolume(mVolume, mVolume);
                    Log.d(TAG, "onClick: volune " + mVolume);
                }
            }
        });


        ssMediaPlayer.setOnPlayProgressListener(new IMediaPlayer.OnPlayProgressListener() {
            @Override
            public void OnVideoPlayProgress(IMediaPlayer mMediaPlayer, final int curPos, final int endPos) {

                // Hops to the UI thread only when the end position is non-zero.
                if (endPos != 0) {
                    SSPlayerDemoMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (endPos != 0) {
                                int progress = curPos;
                            }
                        }
                    });
                }
            }
        });

        // Runs after every prepareAsync on the shared player, so loading a file through any
        // handler starts playback here.
        ssMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mMediaPlayer) {
                Log.d(TAG, "onPrepared: 准备 111111");

                // Replaces any track info set before prepareAsync.
                mMediaPlayer.setPlayTrackInfo("1", "2", "3");


                SSAudioMixer.MixerConfigure configure = new SSAudioMixer.MixerConfigure()
                        .setMv_audio_format(1)
                        .setMv_audio_sample_rate(48000)
                        .setOutput_audio_sample_rate(48000)
                        .setOutput_audio_foramt(1);

                // Any system recorder from an earlier session is stopped and dropped before the
                // new playback starts.
                if (mSystemRecord !=  null) {
                    mSystemRecord.stop();
                    mSystemRecord = null;
                }

                Log.d(TAG, "onPrepared: 准备 222222");
                mMediaPlayer.start();

            }
        });

        ssMediaPlayer.setPlayAudioCallback(new PlayAudioCallback() {
            @Override
            public void onAudioFrameReceived(int type, int bytes_per_sample, int audioFormat, long pts, byte[] pcmData, int pcmStreamSize) {
            }
        });

        // Stops and resets after the end so the next open or next-song click begins from a reset
        // player.
        ssMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d(TAG, "onCompletion: 播放结束");
                if (ssMediaPlayer != null) {
                    ssMediaPlayer.stop();
                    ssMediaPlayer.reset();
                }
            }
        });
        ssMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: err");
                return false;
            }
        });

        ssMediaPlayer.setOnPlayLoading(new IMediaPlayer.OnPlayLoading() {
            @Override
            public void OnVideoLoading(IMediaPlayer mMediaPlayer, int nLoading, int downSpeed) {
                // nLoading 1 logs the show-loading message, any larger value logs the download
                // speed, and zero or below logs the hide message.
                if (nLoading > 0) {
                    if (nLoading == 1)
                        Log.i(TAG, "OnVideoLoading: 显示loading");
                    else
                        Log.i(TAG, "OnVideoLoading: 下载速度 " + downSpeed);
                } else {
                    Log.i(TAG, "OnVideoLoading: 隐藏loading");
                }

            }
        });

        // Listeners for the separate audio player: it starts itself once prepared, which
        // onAudioClick's open branch counts on.
        if (mAudioPlayer != null) {
            mAudioPlayer.setOnPreparedListener(new IAudioPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IAudioPlayer mp) {
                    Log.i(TAG, "audioPlay onPrepared: ");
                    mp.start();
                }
            });
            mAudioPlayer.setOnErrorListener(new IAudioPlayer.OnErrorListener() {
                @Override
                public boolean onError(IAudioPlayer mp, int what, int extra) {
                    Log.i(TAG, "audioPlay onError: ");
                    return false;
                }
            });
            mAudioPlayer.setOnCompletionListener(new IAudioPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IAudioPlayer mp) {
                    Log.i(TAG, "audioPlay onCompletion: ");
                }
            });
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flag goes first so the progress thread leaves its loop after its current sleep; the
        // timer is cancelled and the player released before the field is cleared.
        mDestroyed = true;
        mCurrentPositiontimer.cancel();
        ssMediaPlayer.release();
        // A progress update that the thread posts after this finds no player.
        ssMediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only the jump button is handled; it opens MediaPlayerTestMainActivity on top of this one.
     */
    public void   onBtClick(View v){
            int id = v.getId();
            if (id == R.id.btJump) {
                startActivity(new Intent(this, MediaPlayerTestMainActivity.class));
            }
    }

    /**
     * Left, center and right pass 0, 2 and 1 to selectChannel, in that order.
     */
    public void onChannelClick(View v){
        if (ssMediaPlayer == null)
            return;
        int id = v.getId();
        if (id == R.id.btChannelLeft) {
            ssMediaPlayer.selectChannel(0);
        } else if (id == R.id.btChannelCenter) {
            ssMediaPlayer.selectChannel(2);
        } else if (id == R.id.btChannelRight) {
            ssMediaPlayer.selectChannel(1);
        }
    }

    /**
     * The four mode buttons pass 1 to 4 to setPlayMode; any other id changes nothing.
     */
    public void onChangePlayMode(View v){
        if (ssMediaPlayer == null)
            return;
        int id = v.getId();

        if (id == R.id.btOrigin) {
            ssMediaPlayer.setPlayMode(1);
        } else if (id == R.id.btAcc) {
            ssMediaPlayer.setPlayMode(2);
        } else  if (id == R.id.btMelodyAcc) {
            ssMediaPlayer.setPlayMode(3);
        } else if (id == R.id.btVoiceGuide) {
            ssMediaPlayer.setPlayMode(4);
        }
    }

    private SeekBar mSeekBar;
    /**
     * Starts at 1.0 and moves in whole steps: two presses of delPitch from the start give -1.0,
     * and oriPitch returns it to 1.0.
     */
    float  mPitch = 1.0f;
    private View.OnClickListener onPitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int  id = v.getId();
            if (id == R.id.delPitch) {
                mPitch -= 1.0;
            } else if (id == R.id.oriPitch) {
                mPitch = 1.0f;
            } else if (id == R.id.addPitch) {
                mPitch += 1.0;
            }
            ssMediaPlayer.setPitch2(mPitch);

        }
    };


    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    // Boxed Integer/Float arguments are matched against primitive parameter types.
    public static Object invokeMethod(Object target, String methodName,
                                      Object[] params) {
        // Stays null when the lookup or the call throws, or when the method returns void.
        Object result = null;

        try {
            // getMethod below sees only public methods, inherited ones included, and needs exact
            // parameter types, hence the mapping.
            Class<? extends Object> c = target.getClass();
            Class[] parameterTypes = new Class[params.length];
            int length = params.length;
            // Example: {Integer 2} maps to {int.class}, while a String argument keeps
            // String.class. The SurfaceView test compares class names by prefix.
            for (int i = 0; i < length; i++) {
                if (params[i].getClass().getName().equals(Integer.class.getName())) {
                    parameterTypes[i] = int.class;
                } else if (params[i].getClass().getName().equals(Float.class.getName())) {
                    parameterTypes[i] = float.class;
                } else if (params[i].getClass().getName().startsWith("android.view.SurfaceView")) {
                    parameterTypes[i] = SurfaceHolder.class;
                } else {
                    parameterTypes[i] = params[i].getClass();
                }
            }
            Method m = c.getMethod(methodName, parameterTypes);


            // invoke unboxes the boxed arguments for primitive parameters.
            result = m.invoke(target, params);

        } catch (Exception e) {
            // Any failure, including a null element in params, ends here: the trace is printed and
            // null is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Formats milliseconds as minutes and seconds; minutes are not wrapped into hours, so 3725000
     * gives 3725 s, that is 62 min 5 s, and "62:05".
     */
    String TimeconvertToString(long  time) {
        long  sec = time / 1000;

        long  minute = sec / 60;

/// 剩余的秒数

        long  residuesec = sec % 60;

        return  String.format("%02d:%02d", minute, residuesec);

}

}
