/*
 * Drives the control bar shown over the floating video. It wires the bar's buttons and an audio
 * sub-panel, and turns clicks and D-pad keys into messages for ControlCenter or the
 * FloatVideoLayout handler. Playback state comes back through the PlayStatus.OnStatusListener
 * callbacks, which swap the play/pause, score and record button pairs, mark the selected track
 * button, update volume labels and seek bars, show OSD icons and send a play-control status
 * message. mFocusView is shared by the listeners and callbacks so that focus can jump to a partner
 * button when its pair is swapped. initView must run first; until then mView is null and the
 * callbacks and show/hide methods return without effect.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventMsgSelectSongAni;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.TvOsdIconManager;
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.utils.AnimationUtil;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.songlist.AnimationLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatScreenControl implements PlayStatus.OnStatusListener {

    /**
     * Overlay layer built in initView from the root view; the select-song fly animation draws into
     * it, and it stays null when the layout has no audio panel.
     */
    private ViewGroup anim_mask_layout ;//动画层
    private Context mContext = null;
    private View mView = null;
    private Button mbtnDiangetai,mbtnSelectedSong,mbtnAudio,mbtnPlaynext, mbtnReturn,mbtnYuanchang, mbtnBanchang, mbtnXuanlv, mbtnRensheng,
            mbtnPlay, mbtnPause, mbtnReplay, mbtnScoreOpen,mbtnScoreClose,mbtnRecordOpen,mbtnRecordClose;
    /**
     * Last button that gained focus or was clicked; the status callbacks compare it with a button
     * they are about to hide and, if they match while the bar is shown, move focus to the paired
     * button instead.
     */
    private View mFocusView;

    public Button getBtnDiangetai() {
        return mbtnDiangetai;
    }

    public Button getBtnSelectedSong() {
        return mbtnSelectedSong;
    }

    /********************************** 初始View *******************************************/
    // 设置焦点变化后保存焦点位置
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        // Only focus gains are recorded; losing focus leaves mFocusView on the old view until
        // another button gains focus or is clicked.
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                mFocusView = view;
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that OnclickUtil reports as a fast repeat are dropped before any state
            // changes, so a double press sends no second command.
            if(OnclickUtil.isFastDoubleClick()){
                return;
            }
            mFocusView = view;
            // Every accepted click, whatever the button, calls resetAutoShowMvTime before
            // dispatching on the view id.
            MyViewManager.getInstance().resetAutoShowMvTime();
            int id = view.getId();
            if (id == R.id.screen_control_btn_diangetai) { //点歌台
                // Panel toggles go to the FloatVideoLayout handler, while the playback commands
                // below go to ControlCenter as PlayEventKeys codes.
                FloatVideoLayout.handler.sendEmptyMessage(FloatVideoLayout.SHOW_HIDE_SONGLIST);
            } else if (id == R.id.screen_control_btn_selected) { //已点
                FloatVideoLayout.handler.sendEmptyMessage(FloatVideoLayout.SHOW_HIDE_SELECTEDLIST);
            } else if (id == R.id.screen_control_btn_audio) { //音频调节
                FloatVideoLayout.handler.sendEmptyMessage(FloatVideoLayout.SHOW_HIDE_AUDIO);
            } else if (id == R.id.screen_control_btn_playnext) { //切歌
                KLog.i("点击切歌按钮, 切歌");
                ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
            } else if (id == R.id.screen_control_btn_yuanchang) { //原唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL);
            } else if (id == R.id.screen_control_btn_banchang) { //伴唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.KARAOKE);
            } else if (id == R.id.screen_control_btn_xuanlv) { //旋律
                ControlCenter.sendEmptyMessage(PlayEventKeys.MELODY);
            } else if (id == R.id.screen_control_btn_rensheng) { //人声
                ControlCenter.sendEmptyMessage(PlayEventKeys.LEARNSING);
            } else if (id == R.id.screen_control_btn_play) { //播放
                ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
            } else if (id == R.id.screen_control_btn_pause) { //暂停
                ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);
            } else if (id == R.id.screen_control_btn_replay) { //重唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.REPLAY);
            } else if (id == R.id.screen_control_btn_score_open) { //开启评分
                ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_OPEN);
            } else if (id == R.id.screen_control_btn_score_close) { //关闭评分
                ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_CLOSE);
            } else if (id == R.id.screen_control_btn_record_open) { //开启录音
                // Unlike the other commands, this one is built as a full Message so that obj can
                // be set alongside the code.
                Message msg = Message.obtain();
                msg.what = PlayEventKeys.RECORD_START;
                msg.obj = "";
                ControlCenter.sendMessage(msg);
            } else if (id == R.id.screen_control_btn_record_close) { //关闭录音
                ControlCenter.sendEmptyMessage(PlayEventKeys.RECORD_STOP);
            } else if (id == R.id.screen_control_btn_back) {
                // FloatVideoWindow.get() can return null, and the back button then does nothing.
                FloatVideoWindow floatVideoWindow=FloatVideoWindow.get();
                if (floatVideoWindow!=null) {
                    // The page currently shown decides the scale passed to the video window:
                    // SCREEN_HOME on the home page, SCREEN_HIDE on the listed list pages, and
                    // SCREEN_DEFAULT on all other pages.
                    PageKeyEnum pageKeyEnum =MyViewManager.getInstance().getCurPageKey();
                    if(pageKeyEnum ==PageKeyEnum.PAGE_HOME) {//显示大屏
                        floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_HOME,true);
                    }else if(pageKeyEnum ==PageKeyEnum.PAGE_MYSELF || pageKeyEnum ==PageKeyEnum.PAGE_THEME_LIST
                            || pageKeyEnum ==PageKeyEnum.PAGE_VARIETY_LIST || pageKeyEnum ==PageKeyEnum.PAGE_VIP){
                        floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_HIDE,true);
                    }else {
                        floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_DEFAULT,true);
                    }
                }
            } else if (id == R.id.btn_close) {
                // Closes the audio panel at once and returns focus to the audio button;
                // hideAudioView has just cleared that button's selected mark through
                // setSelectedState(0).
                hideAudioView(false);
                mbtnAudio.requestFocus();
            }
        }
    };
    /**
     * Audio sub-panel; null when the layout lacks it, in which case the panel methods do nothing
     * and its rows, seek bars and labels stay unset.
     */
    private View mlayoutAudio;
    public void initView(Context context, View view) {
        // With a null argument nothing is stored, so mView stays null and the status callbacks
        // keep returning early.
        if (context == null || view == null) return;
        mContext = context;
        mView = view;

        // Registration must happen before events can reach the two @Subscribe handlers below.
        EventBusManager.register(this);	//注册EventBus

        mbtnDiangetai = (Button) mView.findViewById( R.id.screen_control_btn_diangetai);
        mbtnSelectedSong = (Button) mView.findViewById( R.id.screen_control_btn_selected);
        mbtnAudio = (Button) mView.findViewById( R.id.screen_control_btn_audio);
        mbtnPlaynext = (Button) mView.findViewById( R.id.screen_control_btn_playnext);
        mbtnYuanchang = (Button) mView.findViewById( R.id.screen_control_btn_yuanchang);
        mbtnBanchang = (Button) mView.findViewById( R.id.screen_control_btn_banchang);
        mbtnXuanlv = (Button) mView.findViewById( R.id.screen_control_btn_xuanlv);
        mbtnRensheng = (Button) mView.findViewById( R.id.screen_control_btn_rensheng);
        mbtnPlay = (Button) mView.findViewById( R.id.screen_control_btn_play);
        mbtnPause = (Button) mView.findViewById( R.id.screen_control_btn_pause);
        mbtnReplay = (Button) mView.findViewById( R.id.screen_control_btn_replay);
        mbtnScoreOpen = (Button) mView.findViewById( R.id.screen_control_btn_score_open);
        mbtnScoreClose = (Button) mView.findViewById( R.id.screen_control_btn_score_close);
        mbtnRecordOpen = (Button) mView.findViewById( R.id.screen_control_btn_record_open);
        mbtnRecordClose = (Button) mView.findViewById( R.id.screen_control_btn_record_close);

        // The fifteen buttons found above share one click listener and one focus listener; the id
        // checks in onClickListener decide the action.
        mbtnDiangetai.setOnClickListener(onClickListener);
        mbtnSelectedSong.setOnClickListener(onClickListener);
        mbtnAudio.setOnClickListener(onClickListener);
        mbtnPlaynext.setOnClickListener(onClickListener);
        mbtnYuanchang.setOnClickListener(onClickListener);
        mbtnBanchang.setOnClickListener(onClickListener);
        mbtnXuanlv.setOnClickListener(onClickListener);
        mbtnRensheng.setOnClickListener(onClickListener);
        mbtnPlay.setOnClickListener(onClickListener);
        mbtnPause.setOnClickListener(onClickListener);
        mbtnReplay.setOnClickListener(onClickListener);
        mbtnScoreOpen.setOnClickListener(onClickListener);
        mbtnScoreClose.setOnClickListener(onClickListener);
        mbtnRecordOpen.setOnClickListener(onClickListener);
        mbtnRecordClose.setOnClickListener(onClickListener);

        mbtnDiangetai.setOnFocusChangeListener(onFocusChangeListener);
        mbtnSelectedSong.setOnFocusChangeListener(onFocusChangeListener);
        mbtnAudio.setOnFocusChangeListener(onFocusChangeListener);
        mbtnPlaynext.setOnFocusChangeListener(onFocusChangeListener);
        mbtnYuanchang.setOnFocusChangeListener(onFocusChangeListener);
        mbtnBanchang.setOnFocusChangeListener(onFocusChangeListener);
        mbtnXuanlv.setOnFocusChangeListener(onFocusChangeListener);
        mbtnRensheng.setOnFocusChangeListener(onFocusChangeListener);
        mbtnPlay.setOnFocusChangeListener(onFocusChangeListener);
        mbtnPause.setOnFocusChangeListener(onFocusChangeListener);
        mbtnReplay.setOnFocusChangeListener(onFocusChangeListener);
        mbtnScoreOpen.setOnFocusChangeListener(onFocusChangeListener);
        mbtnScoreClose.setOnFocusChangeListener(onFocusChangeListener);
        mbtnRecordOpen.setOnFocusChangeListener(onFocusChangeListener);
        mbtnRecordClose.setOnFocusChangeListener(onFocusChangeListener);

        //不支持录音时隐藏相关按钮
        if(!AppConstants.System.SUPPORT_RECORD) {
            // Both buttons of each pair are hidden; onScoreBkg and onRecordBkg show a pair member
            // again only when SUPPORT_RECORD is true, so here they stay hidden.
            mbtnScoreOpen.setVisibility(View.GONE);
            mbtnScoreClose.setVisibility(View.GONE);
            mbtnRecordOpen.setVisibility(View.GONE);
            mbtnRecordClose.setVisibility(View.GONE);
        }
        mlayoutAudio = mView.findViewById(R.id.screen_audio_control);
        if(mlayoutAudio != null) {
            mlayoutAudio.setVisibility(View.GONE);
            musicLayout = mlayoutAudio.findViewById(R.id.layout_music);
            micLayout = mlayoutAudio.findViewById(R.id.layout_mic);
            toneLayout = mlayoutAudio.findViewById(R.id.layout_tone);
            musicSeekbar = (SeekBar) mlayoutAudio.findViewById(R.id.seekbar_music);
            micSeekbar = (SeekBar) mlayoutAudio.findViewById(R.id.seekbar_mic);
            toneSeekbar = (SeekBar) mlayoutAudio.findViewById(R.id.seekbar_tone);
            mtvMusicVolume = (TextView) mlayoutAudio.findViewById(R.id.music_volume_tv);
            mtvMicVolume = (TextView) mlayoutAudio.findViewById(R.id.mic_volume_tv);
            mtvToneVolume = (TextView) mlayoutAudio.findViewById(R.id.tone_volume_tv);

            mbtnClose = (Button) mlayoutAudio.findViewById(R.id.btn_close);
            mbtnClose.setOnClickListener(onClickListener);
            // initVolumeClick runs after the panel's views are found because it sets their text
            // and progress; hideAudioView then hides the panel and clears the selected marks.
            initVolumeClick();
            hideAudioView(false);

            anim_mask_layout=  AnimationLayout.getInstance().createAnimLayout((ViewGroup)mView);
            }

        // From here on, PlayStatus callbacks reach this object. The back button is wired
        // afterwards with a click listener but no focus listener, so focusing it alone does not
        // update mFocusView.
        PlayStatus.getInstance().registerOnStatusList(this);
        mbtnReturn = (Button) mView.findViewById( R.id.screen_control_btn_back);
        mbtnReturn.setOnClickListener(onClickListener);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBusManager.unregister(this);	//去注册EventBus
    }

    /********************************** 提供外部使用 *******************************************/
    public boolean isShow() {
        // Reports false before initView has stored the view.
        if (mView == null) return false;
        return mView.getVisibility() == View.VISIBLE;
    }

    public void showView(boolean withAnim) {
        if (mView == null) return;
        // With animation, the change goes through AnimationUtil with a 0 argument; without it, the
        // view is made VISIBLE directly.
        if (withAnim) {
            AnimationUtil.setViewVisible(mView, true, 0);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
        // 隐藏音频面板并把焦点重置到切歌按钮
        hideAudioView(false);
        // The focus request runs 50 ms later on MyApplication.HANDLER, after this method has
        // returned and the bar has been set visible; it always lands on the next-song button,
        // whatever had focus before.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                mFocusView = mbtnPlaynext;
                ResManager.getInstance().requestFocus(mFocusView);
            }
        }, 50);
    }

    public void hideView(boolean withAnim) {
        if (mView == null) return;
        if(withAnim){
            AnimationUtil.setViewVisible(mView, false, 0);
        }else{
            mView.setVisibility(View.GONE);
        }
        // Hiding the bar also hides the audio panel without animation, even when withAnim is true,
        // so the panel is closed the next time the bar appears.
        hideAudioView(false);
    }

    public void showOrHideView(boolean withAnim) {
        if (mView == null) return;
        // Only VISIBLE counts as shown; INVISIBLE and GONE both lead to showView.
        if (mView.getVisibility() == View.VISIBLE) {
            hideView(withAnim);
        } else {
            showView(withAnim);
        }
    }

    public void showAudioView(boolean withAnim){
        if (mlayoutAudio != null) {
            if(withAnim) {
                AnimationUtil.setViewVisible(mlayoutAudio, true, 0);
            }else{
                mlayoutAudio.setVisibility(View.VISIBLE);
            }
            // Marks the audio button selected and moves focus to the music row, so D-pad left and
            // right go straight to the music branch of the key handler.
            setSelectedState(1);
            musicLayout.requestFocus();
        }
    }
    public void hideAudioView(boolean withAnim){
        if(mlayoutAudio !=null) {
            if (withAnim) {
                AnimationUtil.setViewVisible(mlayoutAudio, false, 0);
            } else {
                mlayoutAudio.setVisibility(View.GONE);
            }
            // Clears all three selected marks, not just the audio one.
            setSelectedState(0);
        }
    }
    public boolean isAudioShow(){
        // Also false when the layout has no audio panel.
        return mlayoutAudio != null && mlayoutAudio.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置选择按钮状态
     * n:0-无选中;1-audio;2-点歌台;3-已点
     */
    public void setSelectedState(int n) {
        // n=1 选中 audio
        mbtnAudio.setSelected(n == 1 ? true : false);
        // Each button is selected only when n equals its own code, so at most one ends up
        // selected: n=2 selects only mbtnDiangetai, and 0 or any value outside 1 to 3 clears all
        // three.
        mbtnDiangetai.setSelected(n==2?true:false);
        mbtnSelectedSong.setSelected(n==3?true:false);
    }

    /******************************** EventBus消息 ****************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)	//在ui线程执行
    public void getEventBus(EventMsgSong event){
        // Reacts only to code 770. It rewrites the selected-songs button as the label string, a
        // space and SelectSongList's count, for example the label followed by " 3" for three
        // songs.
        if(event.what == 770){
            //更新已点歌曲数量
            if(mbtnSelectedSong != null)
                mbtnSelectedSong.setText(ResManager.getInstance().getString(R.string.app_home_selected)+" "+SelectSongList.getInstance().getCount());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)	//在ui线程执行
    public void getEventBus(EventMsgSelectSongAni event) {
        // 点歌动画:从起点飞向已点按钮
        if (event.what == 1028) {
            // Without a start view there is nothing to fly from, so the event is dropped;
            // otherwise AnimationLayout animates from vStart to the selected-songs button on the
            // overlay layer.
            if (event.vStart == null)return;
            AnimationLayout.getInstance().setAnim(anim_mask_layout,event.vStart, mbtnSelectedSong,event. mSongInfo);
        }
    }

    /********************************** 音量调节部分 ********************************************/
    private View musicLayout,micLayout,toneLayout;
    private SeekBar musicSeekbar,micSeekbar,toneSeekbar;
    private TextView mtvMusicVolume,mtvMicVolume,mtvToneVolume;
    private Button mbtnClose;
    private void initVolumeClick() {
        // Initial values go through the status callbacks, so label and seek bar are set together;
        // those calls also send the status message and show OSD icons. Music and mic start at 50,
        // tone at 0.
        onMusicVolume(50, PlayStatus.VOLUME_FLAG.SET);
        onMicVolume(50, PlayStatus.VOLUME_FLAG.SET);
        onToneVolume(0, PlayStatus.VOLUME_FLAG.SET);

        musicLayout.setOnKeyListener(onKeylistener);
        micLayout.setOnKeyListener(onKeylistener);
        toneLayout.setOnKeyListener(onKeylistener);
        // The seek bar listeners are attached after the initial setProgress calls above, so those
        // calls do not reach them.
        musicSeekbar.setOnSeekBarChangeListener(seekMusicListener);
        micSeekbar.setOnSeekBarChangeListener(seekMicListener);
        toneSeekbar.setOnSeekBarChangeListener(seekToneListener);

        // 音调范围 -5~5,进度偏移 5
        toneSeekbar.setMax(10);
        toneSeekbar.setProgress(5);

    }

	/**
	 * Left and right on each row send a subtract or add command to ControlCenter; the row's label
	 * and bar are not changed here, only through the volume callbacks.
	 */
	private View.OnKeyListener onKeylistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Acting on ACTION_UP alone sends one command per press, and holding a key sends just
            // one command when it is released.
            if(keyEvent.getAction() == KeyEvent.ACTION_UP){
                if(view.getId() == R.id.layout_music){
                    if(keyCode== KeyEvent.KEYCODE_DPAD_LEFT){
                        ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_SUBTRACT);
                    }else if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT) {
                        ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_ADD);
                    }
                }else if(view.getId() == R.id.layout_mic){
                    if(keyCode== KeyEvent.KEYCODE_DPAD_LEFT){
                        ControlCenter.sendEmptyMessage(PlayEventKeys.MIC_VOLUME_SUBTRACT);
                    }else if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT) {
                        ControlCenter.sendEmptyMessage(PlayEventKeys.MIC_VOLUME_ADD);
                    }
                }else if(view.getId() == R.id.layout_tone) {
                    if(keyCode== KeyEvent.KEYCODE_DPAD_LEFT){
                        ControlCenter.sendEmptyMessage(PlayEventKeys.TONE_SUBTRACT);
                    }else if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT) {
                        ControlCenter.sendEmptyMessage(PlayEventKeys.TONE_ADD);
                    }
                }
            }
            // Returning false leaves every key event unconsumed, so the view's default handling
            // still receives it.
            return false;
        }
    };

    /*********************************** SeekBar滑动监控 ***********************************************/
    SeekBar.OnSeekBarChangeListener seekMusicListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Runs for drags and for programmatic setProgress alike, so the label tracks the bar.
            mtvMusicVolume.setText(i + "");
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The volume is sent only when a touch drag ends, so one MUSIC_VOLUME_SET carries the
            // final value instead of one message per step; the progress is boxed into msg.obj as
            // an Integer.
            Message msg = Message.obtain();
            msg.what = PlayEventKeys.MUSIC_VOLUME_SET;
            msg.obj = seekBar.getProgress();
            ControlCenter.sendMessage(msg);
        }
    };

    SeekBar.OnSeekBarChangeListener seekMicListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            mtvMicVolume.setText(i + "");
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // As with music, one MIC_VOLUME_SET with the final progress is sent on release.
            Message msg = Message.obtain();
            msg.what = PlayEventKeys.MIC_VOLUME_SET;
            msg.obj = seekBar.getProgress();
            ControlCenter.sendMessage(msg);
        }
    };

    SeekBar.OnSeekBarChangeListener seekToneListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Shows the tone, not the raw progress: progress 2 displays -3.
            mtvToneVolume.setText((i - 5) + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Message msg = Message.obtain();
            msg.what = PlayEventKeys.TONE_SET;
            // Sends the tone with the offset removed; a release at progress 7 sends 2.
            msg.obj = seekBar.getProgress() - 5;
            ControlCenter.sendMessage(msg);
        }
    };

    /********************************** 设置控制按钮属性回调 ***********************************************/
    @Override
    public void onMute() {
        // Like each callback below, does nothing until initView has stored the view, and ends by
        // sending the play-control status message.
        if(mView == null) return;
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.MUTE);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onUnmute() {
        if(mView == null) return;
        // Unmuting shows no OSD icon; only the status message is sent.
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onPause() {
        if(mView == null) return;
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.PAUSE);
        // Play and pause share one slot, so exactly one of the pair is visible after each state
        // callback.
        mbtnPlay.setVisibility(View.VISIBLE);
        mbtnPause.setVisibility(View.GONE);
        // If the pause button being hidden held focus while the bar is shown, focus moves to the
        // now-visible play button rather than staying on a GONE view.
        if(isShow() && mbtnPause == mFocusView){
            mFocusView = mbtnPlay;
            ResManager.getInstance().requestFocus(mFocusView);
        }
        // The MV icon on the floating window is updated only when a window exists.
        if(FloatVideoWindow.get()!=null){
            FloatVideoWindow.get().setMvIcon(PlayEventKeys.PAUSE);
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onPrepare(int manualTrack, boolean lastIsPause, boolean lastIsPlay) {
        if(mView == null) return;
        // Preparing shows the pause button like onPlay, but shows no OSD icon and does not move
        // focus.
        mbtnPlay.setVisibility(View.GONE);
        mbtnPause.setVisibility(View.VISIBLE);
        // The MV icon changes only if manualTrack is 1, lastIsPause is true and lastIsPlay false.
        if(manualTrack == 1 && lastIsPause && (!lastIsPlay)){
            if(FloatVideoWindow.get()!=null){
                FloatVideoWindow.get().setMvIcon(PlayEventKeys.PLAY);
            }
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onPlay() {
        if(mView == null) return;
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.PLAY);
        mbtnPlay.setVisibility(View.GONE);
        mbtnPause.setVisibility(View.VISIBLE);
        // Mirror of onPause: focus follows from the play button to the pause button.
        if(isShow() && mbtnPlay == mFocusView){
            mFocusView = mbtnPause;
            ResManager.getInstance().requestFocus(mFocusView);
        }
        if(FloatVideoWindow.get()!=null){
            FloatVideoWindow.get().setMvIcon(PlayEventKeys.PLAY);
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onKaraoke() {
        if(mView == null) return;
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.ACCOMPANY);
        // Karaoke and vocal set the four track buttons directly; onTrack does the same for any
        // track number.
        mbtnYuanchang.setSelected(false);
        mbtnBanchang.setSelected(true);
        mbtnXuanlv.setSelected(false);
        mbtnRensheng.setSelected(false);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onVocal() {
        if(mView == null) return;
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.ORIGINAL);
        mbtnYuanchang.setSelected(true);
        mbtnBanchang.setSelected(false);
        mbtnXuanlv.setSelected(false);
        mbtnRensheng.setSelected(false);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onTrack(int track) {
        if(mView == null) return;
        // All four are cleared first, so exactly one track button ends up selected.
        mbtnYuanchang.setSelected(false);
        mbtnBanchang.setSelected(false);
        mbtnXuanlv.setSelected(false);
        mbtnRensheng.setSelected(false);
        // 1-原唱;3-旋律;4-人声;其他-伴唱
        if(track == 1) {
            mbtnYuanchang.setSelected(true);
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.ORIGINAL);
        }else if(track == 3) {
            mbtnXuanlv.setSelected(true);
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.MELODY);
        }else if(track == 4) {
            mbtnRensheng.setSelected(true);
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.LEARN_SING);
        }else{
            mbtnBanchang.setSelected(true);
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.ACCOMPANY);
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onTrackStatus(boolean isXuanlv, boolean isTeach) {
        if(mView == null) return;
        // Enabled and focusable are set together, so a disabled button is both unclickable and
        // skipped by D-pad navigation.
        mbtnXuanlv.setEnabled(isXuanlv);
        mbtnXuanlv.setFocusable(isXuanlv);
        mbtnRensheng.setEnabled(isTeach);
        mbtnRensheng.setFocusable(isTeach);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onMusicVolume(int vol, PlayStatus.VOLUME_FLAG flag) {
        if(mView == null) return;
        // Label and bar both take vol unchanged; SeekBar clamps a value beyond its max, but the
        // label still shows the raw number.
        mtvMusicVolume.setText(vol + "");
        musicSeekbar.setProgress(vol);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.VOLUME, vol);
    }
    @Override
    public void onMicVolume(int vol, PlayStatus.VOLUME_FLAG flag) {
        if(mView == null) return;
        mtvMicVolume.setText(vol + "");
        micSeekbar.setProgress(vol);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
        TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.MIC, vol);
    }
    @Override
    public void onMixVolume(int vol, PlayStatus.VOLUME_FLAG flag) {
        if(mView == null) return;
        // Mix volume has no control on this bar, so only the status message is sent.
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onToneVolume(int vol, PlayStatus.VOLUME_FLAG flag) {
        if(mView == null) return;
        mtvToneVolume.setText(vol + "");
        // The tone is stored with offset 5: vol -2 gives progress 3, and vol 5 gives 10.
        toneSeekbar.setProgress(vol + 5);
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
        // A tone of 0 shows the original-tone icon whatever the flag; otherwise ADD and SUBTRACT
        // pick the plus or minus icon, and a SET to a nonzero tone shows no icon. For example,
        // SUBTRACT to -1 shows minus.
        if(vol == 0){
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.TONE_ORIGINAL);
        }else if(flag == PlayStatus.VOLUME_FLAG.ADD){
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.TONE_PLUS);
        }else if(flag == PlayStatus.VOLUME_FLAG.SUBTRACT){
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.TONE_MINUS);
        }
    }
    @Override
    public void onScoreBkg() {
        if(mView == null) return;
        // isScoring picks which button of the pair is shown; the close button is shown only when
        // SUPPORT_RECORD is true, so without it both stay hidden.
        if (PlayStatus.getInstance().isScoring()) {
            mbtnScoreOpen.setVisibility(View.GONE);
            mbtnScoreClose.setVisibility(AppConstants.System.SUPPORT_RECORD ? View.VISIBLE : View.GONE);
            SongInfo songInfo = ControlCenter.getPlayingSong();
            // Focus moves from open to close only when the bar is shown, recording is supported, a
            // playing song exists and reports isScore, and the open button held focus.
            if(isShow() && AppConstants.System.SUPPORT_RECORD && songInfo!=null && songInfo.isScore() && mbtnScoreOpen == mFocusView ){
                mFocusView =mbtnScoreClose;
                ResManager.getInstance().requestFocus(mFocusView);
            }
            // The OSD icon is shown in both branches whatever SUPPORT_RECORD is.
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.SCORE_OPEN);
        }else{
            mbtnScoreOpen.setVisibility(AppConstants.System.SUPPORT_RECORD ? View.VISIBLE : View.GONE);
            mbtnScoreClose.setVisibility(View.GONE);
            SongInfo songInfo = ControlCenter.getPlayingSong();
            // Mirror case: focus moves from close to open under the same conditions.
            if(isShow() && AppConstants.System.SUPPORT_RECORD && songInfo!=null && songInfo.isScore() && mbtnScoreClose == mFocusView ){
                mFocusView =mbtnScoreOpen;
                ResManager.getInstance().requestFocus(mFocusView);
            }
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.SCORE_CLOSE);
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
    @Override
    public void onRecordBkg() {
        if(mView == null) return;
        if (PlayStatus.getInstance().isRecording()) {
            mbtnRecordOpen.setVisibility(View.GONE);
            mbtnRecordClose.setVisibility(AppConstants.System.SUPPORT_RECORD ? View.VISIBLE : View.GONE);
            // Same pattern as scoring, except that focus moves without checking the playing song.
            if(isShow() && AppConstants.System.SUPPORT_RECORD && mbtnRecordOpen == mFocusView ){
                mFocusView =mbtnRecordClose;
                ResManager.getInstance().requestFocus(mFocusView);
            }
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.RECORD_OPEN);
        }else{
            mbtnRecordOpen.setVisibility(AppConstants.System.SUPPORT_RECORD ? View.VISIBLE : View.GONE);
            mbtnRecordClose.setVisibility(View.GONE);
            if(isShow() && AppConstants.System.SUPPORT_RECORD && mbtnRecordClose == mFocusView ){
                mFocusView =mbtnRecordOpen;
                ResManager.getInstance().requestFocus(mFocusView);
            }
            TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.RECORD_CLOSE);
        }
        WechatWebSocketManager.getInstance().sendPlayControlStatusMsg();
    }
}
