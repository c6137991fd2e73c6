/*
 * Scores recorded PCM audio against a per-song score file and shows the live and final results on
 * screen, then moves playback to the next song. The flow is init, then initView, then show, which
 * opens the score file and starts scoring. receiveData then feeds audio to PcmRecordUtil, and
 * callScoreSegmentation folds each segment's sub-scores into the static totals. showResult
 * displays the averaged result and starts a countdown, and hide tears everything down. Work is
 * split between singleThread, which handles the score file and PCM processing in submission order,
 * and the main HANDLER, which handles views and totals. EventScoreValue messages link the two,
 * with 1543 refreshing the live panel in getEventBus.
 */
package com.torvania.vod.glsurfacetv.score;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.audiorecord.PcmRecordUtil;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventScoreValue;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.record.AudioRecordListener;
import com.torvania.vod.record.AudioRecordManager;
import com.torvania.vod.utils.PixeUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreManager implements AudioRecordListener {
    private static ScoreManager mInstance;
    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static ScoreManager getInstance() {
        if (mInstance == null) {
            synchronized (ScoreManager.class) {
                if (mInstance == null) {
                    mInstance = new ScoreManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * One worker thread, so the score-file setup in show, every queued PCM chunk and the isScoring
     * reset in hide run one at a time in the order they were submitted.
     */
    ExecutorService singleThread = Executors.newSingleThreadExecutor();
    private CountDownTimer countDownTimer;
    /**
     * How long, in milliseconds, the final result stays up before startCountTime's onFinish hides
     * it and skips to the next song.
     */
    private int showTime = 8000;
    private View tvScoreResultView;
    private View mvScoreView;

    public ImageView ivResult1;
    public ImageView ivResult2;
    public ImageView ivResult3;
    public ImageView ivResult4;
    public ImageView ivResultWutai;
    public ImageView ivResultHint;
    private View tvScoreView;
    /**
     * Latest sub-scores of the current segment, read from PcmRecordUtil when the class loads and
     * again in callScoreSegmentation. They drive both the progress bars and the weighted score.
     */
    public static int shengzhun = PcmRecordUtil.getLikeScore();
    public static int yinzhun = PcmRecordUtil.getStableScore();
    public static int wzd = PcmRecordUtil.getOverLapScore();
    /**
     * curScore is the last segment's weighted score; totalScore and countSegment accumulate over
     * the song so the result screens can show totalScore / countSegment.
     */
    public static int curScore = 0;
    public static int totalScore = 0;
    public static int countSegment = 0;

    /**
     * True from a successful show until hide's queued task runs; gates live updates, result
     * display and the countdown.
     */
    private boolean isScoring = false;
    /**
     * Shared by both result animations, so the panel shown last owns them; hideResult recycles
     * them, but only while tvScoreResultView is visible.
     */
    private BitmapDrawable bitmapDrawableWutai;
    private Bitmap bitmapWutai;
    private BitmapDrawable bitmapDrawableTxt;
    private Bitmap bitmapTxt;
    private ScoreResultListener scoreListener;
    private ProgressBar szPb;
    private ProgressBar yzPb;
    private ProgressBar wzdPb;
    private TextView totaltv;
    private TextView sztv;
    private TextView yztv;
    private TextView wzdtv;
    private ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<>();

    /**
     * Subscribes getEventBus to EventBus and this object to recorded PCM chunks. Without it,
     * neither live updates nor receiveData happen.
     */
    public void init(){
        KLog.i("regedit listener!!!");
        EventBusManager.register(this);
        AudioRecordManager.getInstance().regeditListener(this);
    }

    /**
     * view is the final-result panel and is hidden at once; a null view just leaves the result
     * ImageViews null, and showScoreResultAnimation then does nothing.
     */
    public void initView(View view) {
        tvScoreResultView = view;
        if (tvScoreResultView != null) {
            view.setVisibility(View.GONE);
            ivResult1 = tvScoreResultView.findViewById(R.id.image_tv_result_one);
            ivResult2 = tvScoreResultView.findViewById(R.id.image_tv_result_two);
            ivResult3 = tvScoreResultView.findViewById(R.id.image_tv_result_three);
            ivResult4 = tvScoreResultView.findViewById(R.id.image_tv_result_four);
            ivResultWutai = tvScoreResultView.findViewById(R.id.image_tv_result_wutai);
            ivResultHint = tvScoreResultView.findViewById(R.id.image_tv_result_hint_txt);
        }

        // The live score panel with three progress bars and texts. show adds it to the
        // presentation later, so initView must run before show.
        tvScoreView = ResManager.getInstance().getView(R.layout.layout_tv_score);
        if (tvScoreView != null) {
            tvScoreView.setVisibility(View.GONE);
            szPb = tvScoreView.findViewById(R.id.sz_pgb);
            yzPb = tvScoreView.findViewById(R.id.yz_pgb);
            wzdPb = tvScoreView.findViewById(R.id.wzd_pgb);
            sztv = tvScoreView.findViewById(R.id.sz_score_tv);
            yztv = tvScoreView.findViewById(R.id.yz_score_tv);
            wzdtv = tvScoreView.findViewById(R.id.wzd_score_tv);
            totaltv = tvScoreView.findViewById(R.id.total_score_tv);
        }
    }

    /**
     * Callback for the full-screen float window path: onShow comes from showResult, onClose from
     * hideResult.
     */
    public interface ScoreResultListener{
        void onShow();
        void onClose();
    }

    byte[] buff = new byte[0];
    int scoreViewAddCount = 0;

    /**
     * Called with each recorded chunk; chunks are dropped while paused, when the score file
     * reports a zero frequency, or when scoring is off.
     */
    @Override
    public void receiveData(final byte[] buff, final int count) {
        if(PlayStatus.getInstance().isPause())return;
        if (PcmRecordUtil.ScoreFileGetFreq() != 0 && PlayStatus.getInstance().isScoring()) {
            singleThread.execute(new Runnable() {
                @Override
                public void run() {
                    // State is checked again on the worker because pause, song change or scoring
                    // stop may have happened while the task waited in the queue.
                    if(PlayStatus.getInstance().isPause())return;
                    if (ControlCenter.getPlayingSong() != null && PcmRecordUtil.ScoreFileGetFreq() != 0 && PlayStatus.getInstance().isScoring()) {
                        PcmRecordUtil.SpectrumHandleRecordPCMData(buff, count, 1);
                    }
                }
            });
        }
    }

    /**
     * Samples the three sub-scores on the calling thread, then updates the totals on the main
     * thread so they change on the same thread that reads them in getEventBus and the result
     * screens.
     */
    public static void callScoreSegmentation() {
        shengzhun = 0;
        yinzhun = 0;
        wzd = 0;
        shengzhun = PcmRecordUtil.getLikeScore();
        yinzhun = PcmRecordUtil.getStableScore();
        wzd = PcmRecordUtil.getOverLapScore();
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Weights 40/40/20, each term truncated before summing. Example: 80, 75, 90 gives
                // 32 + 30 + 18 = 80, added to totalScore while countSegment grows by one.
                curScore = (int) (shengzhun * 0.4) + (int) (yinzhun * 0.4) + (int) (wzd * 0.2);
                totalScore += (int) (shengzhun * 0.4) + (int) (yinzhun * 0.4) + (int) (wzd * 0.2);
                countSegment++;
                // Handled as the live-panel refresh in getEventBus on the main thread.
                EventBusManager.post(new EventScoreValue(1543));
            }
        });
    }

    /**
     * bcoName is a file path; scoring starts only if the file exists and
     * PcmRecordUtil.ScoreFileInit accepts it. The work runs on singleThread so it is ordered with
     * pending PCM tasks.
     */
    public void show(final String bcoName) {
        if(!PlayStatus.getInstance().isScoring()) return;
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                if(!PlayStatus.getInstance().isScoring()) return;
                File file = new File(bcoName);
                if (!file.exists()) {
                    return;
                }

                // A return value of -1 means the file could not be opened for scoring; that file
                // is deleted and scoring stays off.
                int handle = PcmRecordUtil.ScoreFileInit(bcoName);
                if (-1 == handle) {
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }

                // Starts the song from zero before isScoring lets updates through; the 1543 posted
                // next therefore shows zeroed bars.
                shengzhun = 0;
                yinzhun = 0;
                wzd = 0;
                countSegment = 0;
                totalScore = 0;
                curScore = 0;
                isScoring = true;

                EventBusManager.post(new EventScoreValue(1540));
                EventBusManager.post(new EventScoreValue(1543));

                MyApplication.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        KLog.d("===========扩展屏添加评分view");
                        // The scoreViewAddCount field guards this, so tvScoreView is added to the
                        // presentation only once per manager.
                        if (scoreViewAddCount == 0) {
                            scoreViewAddCount++;
                            PresentationManager.getInstance().addView(tvScoreView);
                        }
                        if (tvScoreView != null) {
                            tvScoreView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The live panel is hidden even when scoring is off; the timer, result and reset steps run
     * only when a session is active.
     */
    public void hide() {
        if (tvScoreView != null) {
            tvScoreView.setVisibility(View.GONE);
        }

        if (!isScoring) {
            return;
        }

        closeCountTime();
        hideResult();

        KLog.d("===========扩展屏移除评分view");
        // isScoring is cleared on the worker, after any PCM tasks already queued, and the totals
        // are then zeroed on the main thread before 1541 is posted.
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                isScoring = false;

                MyApplication.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        countSegment = 0;
                        totalScore = 0;
                        curScore = 0;
                        yinzhun = 0;
                        shengzhun = 0;
                        wzd = 0;

                        EventBusManager.post(new EventScoreValue(1541));
                    }
                });
            }
        });
    }

    /**
     * Reflects this manager's own session flag, which is separate from PlayStatus.isScoring.
     */
    public boolean isScoring() {
        return isScoring;
    }

    /**
     * Runs on the main thread. 1543 refreshes the live panel, and 1544 ends scoring and advances
     * the song.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventScoreValue event) {
        switch (event.what) {
            case 1543:
                if (!isScoring) {
                    return;
                }

                // Skipped when initView found no live panel or any of its widgets, so the updates
                // below never touch a null view.
                if (tvScoreView == null || szPb == null || yzPb == null || wzdPb == null || sztv == null || yztv == null || wzdtv == null) {
                    return;
                }

                KLog.d("onEventScoreValue ---> " + shengzhun + ": " + yinzhun + ": " + wzd + " ===> " + totalScore + ": " + countSegment);
                if (szPb != null) {
                    szPb.setProgress(shengzhun);
                    szPb.requestLayout();
                    yzPb.setProgress(yinzhun);
                    yzPb.requestLayout();
                    wzdPb.setProgress(wzd);
                    wzdPb.requestLayout();
                }

                if (sztv != null) {
                   sztv.setText(shengzhun + "");
                    yztv.setText(yinzhun + "");
                    wzdtv.setText(wzd + "");
                }

                // The total text shows the last segment's weighted score, not the running average;
                // zero or negative values show as "0".
                if (curScore > 0) {
                    if (totaltv != null) {
                        totaltv.setText(curScore + "");
                    }
                } else {
                    if (totaltv != null) {
                        totaltv.setText("0");
                    }
                }
                break;
            // Event 1544 hides everything, then sends NEXT_SONG_DEFUALT.
            case 1544:
                hide();
                KLog.i("隐藏评分结果后, 切歌");
                ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
                break;
        }
    }

    /**
     * Only one listener is held; a new registration replaces the old one.
     */
    public void registerScoreListener(ScoreResultListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    public void unRegisterScoreListener() {
        scoreListener = null;
    }

    /**
     * Runs on the main thread. The result is shown on the presentation screen if it is showing,
     * and through the listener when the float window status is SCREEN_FULL. If neither applies, or
     * scoring is off, NEXT_SONG_DEFUALT is sent at once with no countdown.
     */
    public void showResult() {
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isScoring) {
                    boolean needShow = false;
                    if(PresentationManager.getInstance().isShowing()){
                        showScoreResultAnimation();
                        needShow = true;
                    }
                    // Both branches can apply, so the result can appear on the presentation and
                    // through the listener at once, with a single shared countdown.
                    if (FloatVideoWindow.get() != null && FloatVideoWindow.get().getScreenStatus() == FloatVideoWindow.SCREEN_FULL) {
                        if(scoreListener != null){
                            scoreListener.onShow();
                        }
                        needShow = true;
                    }
                    if (needShow) {
                        startCountTime();
                    } else {
                        KLog.i("不需要显示评分结果时, 切歌");
                        ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
                    }
                }else {//结束自动切歌
                    KLog.i("显示评分结果:未开启评分时, 切歌");
                    ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
                }
            }
        });
    }

    /**
     * Empties the given container and puts a freshly inflated result layout into it;
     * showMvPanelScoreResult later animates that layout.
     */
    public void addMvPanelScoreResult(FrameLayout view) {
        view.removeAllViews();
        mvScoreView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_tv_score_result1, null);
        view.addView(mvScoreView);
    }

    public void showMvPanelScoreResult() {
        showScoreResultAnimation1();
    }

    /**
     * Same result display as showScoreResultAnimation, but for the panel from
     * addMvPanelScoreResult. It looks its views up on each call and runs even if the panel is
     * already visible.
     */
    private void showScoreResultAnimation1() {
        if (mvScoreView != null) {
            ImageView result1, result2, result3, result4, wutai, hintTxt;
            result1 = mvScoreView.findViewById(R.id.image_tv_result_one);
            result2 = mvScoreView.findViewById(R.id.image_tv_result_two);
            result3 = mvScoreView.findViewById(R.id.image_tv_result_three);
            result4 = mvScoreView.findViewById(R.id.image_tv_result_four);
            wutai = mvScoreView.findViewById(R.id.image_tv_result_wutai);
            hintTxt = mvScoreView.findViewById(R.id.image_tv_result_hint_txt);

            // The bitmap is read back from a WeakReference tied to referenceQueue and stored in
            // bitmapWutai, whose field reference keeps it alive until hideResult recycles it.
            bitmapWutai = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_bg), referenceQueue).get();
            if (bitmapWutai != null) {
                bitmapDrawableWutai = new BitmapDrawable(MyApplication.getInstance().getResources(), new WeakReference<Bitmap>(bitmapWutai, referenceQueue).get());
                wutai.setBackground(bitmapDrawableWutai);
                wutai.setVisibility(View.VISIBLE);
            }

            // Average per segment with integer division, for example 245 over 3 segments gives 81;
            // it stays 0 when no segment was scored.
            int score = 0;
            if (countSegment > 0) {
                score = totalScore / countSegment;
            }
            mvScoreView.setVisibility(View.VISIBLE);
            result1.setVisibility(View.GONE);
            result2.setVisibility(View.GONE);
            result3.setVisibility(View.GONE);
            result4.setVisibility(View.GONE);

            // Scales by 100 and caps at four digits, then splits into digits. Example: 81 gives
            // 8100, so the digits are 8, 1, 0, 0; 100 gives 10000, which is capped to 9999.
            int tempScore = (int) (score * 100.0F);
            if (tempScore >= 10000) {
                tempScore = 9999;
            }
            AnimationDrawable animationDrawable1 = getAnimation(result1, tempScore / 1000);
            AnimationDrawable animationDrawable2 = getAnimation(result2, (tempScore % 1000) / 100);
            AnimationDrawable animationDrawable3 = getAnimation(result3, (tempScore % 100) / 10);
            AnimationDrawable animationDrawable4 = getAnimation(result4, tempScore % 10);
            animationDrawable1.start();
            animationDrawable2.start();
            animationDrawable3.start();
            animationDrawable4.start();

            // Picks the hint image by strict thresholds: 91 and above uses txt0, and exactly 90
            // falls to txt1; 60 or below uses txt4.
            if (score > 90) {
                bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt0), referenceQueue).get();
            } else if (score > 80) {
                bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt1), referenceQueue).get();
            } else if (score > 70) {
                bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt2), referenceQueue).get();
            } else if (score > 60) {
                bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt3), referenceQueue).get();
            } else {
                bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt4), referenceQueue).get();
            }
            if (bitmapTxt != null) {
                bitmapDrawableTxt = new BitmapDrawable(MyApplication.getInstance().getResources(), new WeakReference<Bitmap>(bitmapTxt, referenceQueue).get());
                hintTxt.setBackground(bitmapDrawableTxt);
            }
        }
    }

    /**
     * Does nothing if the result panel is already visible, so a repeated call neither reloads
     * bitmaps nor restarts the digit animations.
     */
    private void showScoreResultAnimation() {
        if (tvScoreResultView != null) {
            if (tvScoreResultView.getVisibility() == View.GONE) {
                bitmapWutai = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_bg), referenceQueue).get();
                if (bitmapWutai != null) {
                    bitmapDrawableWutai = new BitmapDrawable(MyApplication.getInstance().getResources(), new WeakReference<Bitmap>(bitmapWutai, referenceQueue).get());
                    ivResultWutai.setBackground(bitmapDrawableWutai);
                    ivResultWutai.setVisibility(View.VISIBLE);
                }

                int score = 0;
                if (countSegment > 0) {
                    score = totalScore / countSegment;
                }
                tvScoreResultView.setVisibility(View.VISIBLE);
                ivResult1.setVisibility(View.GONE);
                ivResult2.setVisibility(View.GONE);
                ivResult3.setVisibility(View.GONE);
                ivResult4.setVisibility(View.GONE);

                int tempScore = (int) (score * 100.0F);
                if (tempScore >= 10000) {
                    tempScore = 9999;
                }
                AnimationDrawable animationDrawable1 = getAnimation(ivResult1, tempScore / 1000);
                AnimationDrawable animationDrawable2 = getAnimation(ivResult2, (tempScore % 1000) / 100);
                AnimationDrawable animationDrawable3 = getAnimation(ivResult3, (tempScore % 100) / 10);
                AnimationDrawable animationDrawable4 = getAnimation(ivResult4, tempScore % 10);
                animationDrawable1.start();
                animationDrawable2.start();
                animationDrawable3.start();
                animationDrawable4.start();

                if (score > 90) {
                    bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt0), referenceQueue).get();
                } else if (score > 80) {
                    bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt1), referenceQueue).get();
                } else if (score > 70) {
                    bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt2), referenceQueue).get();
                } else if (score > 60) {
                    bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt3), referenceQueue).get();
                } else {
                    bitmapTxt = new WeakReference<>(PixeUtils.getBitmp(MyApplication.getInstance(), R.drawable.tv_score_result_txt4), referenceQueue).get();
                }
                if (bitmapTxt != null) {
                    bitmapDrawableTxt = new BitmapDrawable(MyApplication.getInstance().getResources(), new WeakReference<Bitmap>(bitmapTxt, referenceQueue).get());
                    ivResultHint.setBackground(bitmapDrawableTxt);
                }
            }
        }
    }

    /**
     * Always notifies the listener; bitmap cleanup and the totalScore reset happen only when the
     * presentation result panel exists and is visible.
     */
    public void hideResult() {
        if (scoreListener != null) {
            scoreListener.onClose();
        }

        if (tvScoreResultView == null) {
            return;
        }

        if (tvScoreResultView.getVisibility() == View.GONE) {
            return;
        }

        // Drawable callbacks are cleared before their bitmaps are recycled, so the drawables no
        // longer point back at the views while the pixels are freed.
        if (bitmapDrawableWutai != null) {
            bitmapDrawableWutai.setCallback(null);
            bitmapDrawableWutai = null;
        }

        if (bitmapWutai != null) {
            bitmapWutai.recycle();
            bitmapWutai = null;
        }

        if (bitmapDrawableTxt != null) {
            bitmapDrawableTxt.setCallback(null);
            bitmapDrawableTxt = null;
        }

        if (bitmapTxt != null) {
            bitmapTxt.recycle();
            bitmapTxt = null;
        }
        // Zeroed here so a later average cannot reuse this song's total, even though hide also
        // clears it afterwards.
        totalScore = 0;
        tvScoreResultView.setVisibility(View.GONE);
    }

    /**
     * Builds a one-shot count-up for a single digit: frames tv_score_result_0 up to the digit, 100
     * ms each. Frames ResManager cannot supply are skipped. The caller must start the result.
     */
    protected AnimationDrawable getAnimation(ImageView item, int score) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // A digit d needs d + 1 frames, for example 5 gives six frames over 600 ms ending on 5.
        // The count is capped at ten frames, for digits 0 to 9.
        int count = score + 1;
        if (count > 10) {
            count = 10;
        }
        for (int i = 0; i < count; i++) {
            Drawable drawable = ResManager.getInstance().getDrawable("tv_score_result_" + i);
            if (drawable != null) {
                animationDrawable.addFrame(drawable, 100);
            }
        }
        animationDrawable.setOneShot(true);
        item.setBackground(animationDrawable);
        item.setVisibility(View.VISIBLE);
        return animationDrawable;
    }

    /**
     * Cancels any running countdown first, so only one timer can fire hide and the next-song
     * message.
     */
    protected void startCountTime() {
        closeCountTime();
        // Counts down showTime with one-second ticks that do nothing; only onFinish acts.
        countDownTimer = new CountDownTimer(showTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hide();
                KLog.i("评分结果显示结束后, 切歌");
                ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
            }
        }.start();
    }

    /**
     * Used by hide and startCountTime; nulling the field lets a later call tell that no countdown
     * is running.
     */
    protected void closeCountTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
