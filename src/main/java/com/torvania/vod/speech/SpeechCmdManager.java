/*
 * Turns voice-command JSON strings into actions in the app. receive reads the "cmd" field and
 * sends each command down one of three routes. Playback, volume, tone, score and recording
 * commands go to ControlCenter as Messages. Page jumps and some song commands go out as
 * EventMsgVoiceCmd posts on the event bus. Song-list commands go to the registered
 * TvSongListiListener objects. Song searches run through addSongToSelected. It asks ServerManager
 * for matches, then either adds the single hit or shows the list to those listeners. The last
 * recognised song and singer names are kept for the getters. A one-shot flag records a request to
 * open the local song list.
 */
package com.torvania.vod.speech;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;

import com.torvania.vod.MyApplication;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.speech.inf.TvSongListiListener;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 接收语音命令
 */
public class SpeechCmdManager {

    /**
     * Marked volatile for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees the fully built object.
     */
    private static volatile SpeechCmdManager mInstance;

    /**
     * Receives the song-list commands and search results. addTvSongListListener keeps out
     * duplicates, and every broadcast walks the list in the order the listeners were registered.
     */
    private final List<TvSongListiListener> tvListenerList = new ArrayList<>();
    /**
     * Created on the first colseTvSongList call and reused after that, so each later call restarts
     * the same timer.
     */
    private CountDownTimer timerCloseTvlist;

    /**
     * Song name from the latest search command. Each search branch overwrites both names, clearing
     * the one it does not use to "", so the getters never mix fields from two different commands.
     */
    private String songName = "";
    private String singerName = "";

    /**
     * Set by open_local_song and cleared again by isGotoLocalSongList when it is read.
     */
    private boolean isGotoLocalSongList = false;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static SpeechCmdManager getInstance() {
        if (mInstance == null) {
            synchronized (SpeechCmdManager.class) {
                if (mInstance == null) {
                    mInstance = new SpeechCmdManager();
                }
            }
        }
        return mInstance;
    }

    // 解析广播中的语音指令 JSON，按 cmd 字段分发
    public void receive(String cmd) {
        // A null string returns before any parsing or logging.
        if(cmd==null) return;

        JsonData jsonData = new JsonData(cmd);
        KLog.i("voice_cmd: =from broadcast="+cmd);
        // This value picks the branch. Values with no matching case fall to default and do
        // nothing.
        String type = jsonData.getValueString("cmd");
        switch(type) {
            case "play_next":
                KLog.i("语音指令, 切歌");
                // This skips to the next song through the control centre's NEXT_SONG message.
                ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
                break;
            case "sing_again":
                ControlCenter.sendEmptyMessage(PlayEventKeys.REPLAY);
                break;
            case "restart_play":
                SystemUtil.restartApp();
                break;
            case "quit_play":
                KLog.e("手动语音指令，退出应用");
                MyApplication.getInstance().exitSystem();
                break;
            case "reboot":
            case "shutdown":
                break;

            case "pause":
                ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);
                break;
            case "resume_play":
                ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
                break;
            case "mute"://静音
                ControlCenter.sendEmptyMessage(PlayEventKeys.MUTE);
                break;
            case "unmute"://取消静音
                ControlCenter.sendEmptyMessage(PlayEventKeys.UNMUTE);
                break;
            case "original_sing"://原唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL);
                break;
            case "accompany_sing"://伴唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.KARAOKE);
                break;
            case "melody_sing":
                ControlCenter.sendEmptyMessage(PlayEventKeys.MELODY);
                break;
            case "voice_sing":
                ControlCenter.sendEmptyMessage(PlayEventKeys.LEARNSING);
                break;
            case "volume_plus"://音量加1
                ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_ADD);
                break;
            case "volume_minus"://音量减1
                ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_SUBTRACT);
                break;
            case "set_volume":
                // Message.obtain takes a Message from the platform's shared pool instead of
                // allocating a new one each time.
                Message msg4 = Message.obtain();
                msg4.what = PlayEventKeys.MUSIC_VOLUME_SET;
                // The volume goes across as a boxed Integer in msg.obj. The MUSIC_VOLUME_SET
                // handler has to cast obj, not read arg1.
                msg4.obj = jsonData.getValueInt("volume");
                ControlCenter.sendMessage(msg4);
                break;
            case "mic_volume_plus":
                ControlCenter.sendEmptyMessage(PlayEventKeys.MIC_VOLUME_ADD);
                break;
            case "mic_volume_minus":
                ControlCenter.sendEmptyMessage(PlayEventKeys.MIC_VOLUME_SUBTRACT);
                break;
            case "set_mic_volume":
                Message msg5 = Message.obtain();
                msg5.what = PlayEventKeys.MIC_VOLUME_SET;
                // The microphone volume uses the same obj convention as set_volume, under
                // MIC_VOLUME_SET.
                msg5.obj = jsonData.getValueInt("volume");
                ControlCenter.sendMessage(msg5);
                break;
            case "tone_plus"://音调加一
                ControlCenter.sendEmptyMessage(PlayEventKeys.TONE_ADD);
                break;
            case "tone__minus"://音调减一
                ControlCenter.sendEmptyMessage(PlayEventKeys.TONE_SUBTRACT);
                break;
            case "original_tone"://原调
                ControlCenter.sendEmptyMessage(PlayEventKeys.TONE_STANDARD);
                break;
            case "open_score"://开启打分
                ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_OPEN);
                break;
            case "close_score"://关闭打分
                ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_CLOSE);
                break;
            case "open_record":
                // Recording is tagged with the logged-in user's id. When nobody is logged in, an
                // empty string is sent, so the handler never receives a null obj.
                WechatUser user = WechatLoginManager.getInstance().getCurUser();
                Message msg6 = Message.obtain();
                msg6.what = PlayEventKeys.RECORD_START;
                msg6.obj = user!=null?user.userid:"";
                ControlCenter.sendMessage(msg6);
                break;
            case "close_record":
                ControlCenter.sendEmptyMessage(PlayEventKeys.RECORD_STOP);
                break;
            case "song_by_combine": //歌名+歌手
                // Both names are stored before the emptiness check. A command with both fields
                // empty still clears the earlier values, even though no search runs.
                songName = jsonData.getValueString("song_name");
                singerName = jsonData.getValueString("singer_name");
                if(TextUtils.isEmpty(songName) && TextUtils.isEmpty(singerName)) break;


                // Asks for the first page only: offset 0, up to 50 songs. If only one name is
                // given, the other field is set to an empty string.
                SongQuery songQuery2 = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                songQuery2.song_name = songName;
                songQuery2.singer_name = singerName;
                songQuery2.offset = 0;
                songQuery2.limit = 50;
                addSongToSelected(songQuery2, true);
                break;
            case "song_by_name":
                songName = jsonData.getValueString("song_name");
                // Clears the singer, so getRecognitionSingerName does not report a singer left
                // over from an earlier combined search.
                singerName = "";
                if(!TextUtils.isEmpty(songName)) {
                    SongQuery songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    songQuery.song_name = songName;
                    songQuery.offset = 0;
                    songQuery.limit = 50;
                    addSongToSelected(songQuery, true);
                }
                break;
            case "song_by_singer":
                songName = "";
                singerName = jsonData.getValueString("singer_name");
                if(!TextUtils.isEmpty(singerName)) {
                    SongQuery songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    songQuery.singer_name = singerName;
                    songQuery.offset = 0;
                    songQuery.limit = 50;
                    addSongToSelected(songQuery, true);
                }
                break;
            //包厢本地音乐列表相关指令，暂不处理
            case "delete_selected_song": //删除包厢已点列表所有歌曲
            case "query_selected_song": //包厢查询已点歌曲列表
            case "priority_selected_song": //包厢置顶已点列表所有歌曲
                break;
            case "play_song":
                // The spoken index counts from 1 and the listeners count from 0, so one is
                // subtracted and anything below 0 is clamped to 0. For example, "index":3 becomes
                // 2, and "index":0 becomes -1 and then 0.
                int playIndex = jsonData.getValueInt("index")-1;
                if(playIndex<0) playIndex=0;
                // Sent to every registered listener. If none are registered, the command has no
                // effect.
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).playSong(playIndex);
                }
                break;
            case "choose_song":
                // Same 1-based to 0-based conversion and clamp as play_song, but the listeners are
                // asked to select the song instead of playing it.
                int chooseIndex = jsonData.getValueInt("index")-1;
                if(chooseIndex<0) chooseIndex=0;
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).selectSong(chooseIndex);
                }
                break;
            case "priority_song":
                int priorityIndex = jsonData.getValueInt("index")-1;
                if(priorityIndex<0) priorityIndex=0;
                // Unlike play_song and choose_song, this goes out on the event bus with tag 1797
                // and the 0-based index as payload, so bus subscribers act on it, not the
                // song-list listeners.
                EventBusManager.post(new EventMsgVoiceCmd(1797,priorityIndex));
                break;
            case "remove_song":
                int removeIndex = jsonData.getValueInt("index")-1;
                if(removeIndex<0) removeIndex=0;
                // Same pattern as priority_song, with tag 1798 and the 0-based index of the song
                // to remove.
                EventBusManager.post(new EventMsgVoiceCmd(1798,removeIndex));
                break;
            case "page_next":
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).nextPage();
                }
                break;
            case "page_prev":
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).prevPage();
                }
                break;
            case "page_number":
                // Page numbers are spoken from 1 as well, so page 1 becomes gotoPage(0).
                int pageIndex = jsonData.getValueInt("index")-1;
                if(pageIndex<0) pageIndex=0;
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).gotoPage(pageIndex);
                }
                break;
            case "page_close":
                for(int i=0;i<tvListenerList.size();i++) {
                    tvListenerList.get(i).hide();
                }
                break;
            case "open_local_song":
                // Only sets the flag; no page is opened here. The request takes effect only when
                // some caller polls isGotoLocalSongList.
                isGotoLocalSongList = true;
                break;
            case "show_full_screen":
                // The null check skips the command when get() returns no window.
                FloatVideoWindow floatVideoWindow = FloatVideoWindow.get();
                if(floatVideoWindow!=null)
                    floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                break;
            case "close_full_screen":
                // 按当前页面选择视频窗口的缩放模式
                int type1;
                // The home page maps to SCREEN_HOME, the four listed pages map to SCREEN_HIDE, and
                // every other page key maps to SCREEN_DEFAULT.
                switch (MyViewManager.getInstance().getCurPageKey()) {
                    case PAGE_HOME:
                        type1 = FloatVideoWindow.SCREEN_HOME;
                        break;
                    case PAGE_MYSELF:
                    case PAGE_VIP:
                    case PAGE_THEME_LIST:
                    case PAGE_VARIETY_LIST:
                        type1 = FloatVideoWindow.SCREEN_HIDE;
                        break;
                    default:
                        type1 = FloatVideoWindow.SCREEN_DEFAULT;
                        break;
                }
                FloatVideoWindow floatVideoWindow1 = FloatVideoWindow.get();
                if(floatVideoWindow1!=null)
                    floatVideoWindow1.setVideoScale(type1,true);
                break;

            //页面跳转相关
            case "page_back":
                // Back navigation carries no payload, only its own tag.
                EventBusManager.post(new EventMsgVoiceCmd(1799,null));
                break;
            case "page_jump": //跳转指定页面
                // The "code" field names the target and is wrapped in a VoiceCmd. Each jump
                // command uses its own integer tag, so subscribers can tell which area the code
                // refers to.
                String pageName = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1800,new EventMsgVoiceCmd.VoiceCmd(pageName)));
                break;
            case "home_page_jump":
                String pageSubName = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1801,new EventMsgVoiceCmd.VoiceCmd(pageSubName)));
                break;
            case "hot_page_jump":
                String pageSubName2 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1802,new EventMsgVoiceCmd.VoiceCmd(pageSubName2)));
                break;
            case "singer_page_jump":
                String pageSubName3 = jsonData.getValueString("code");
                // Singer jumps also pass the "value" field as a second VoiceCmd argument, as do
                // the vip, setting and keyboard commands below.
                EventBusManager.post(new EventMsgVoiceCmd(1804,new EventMsgVoiceCmd.VoiceCmd(pageSubName3,jsonData.getValueString("value"))));
                break;
            case "elder_page_jump":
                String pageSubName4 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1803,new EventMsgVoiceCmd.VoiceCmd(pageSubName4)));
                break;
            case "theme_page_jump":
                String pageSubName5 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1805,new EventMsgVoiceCmd.VoiceCmd(pageSubName5)));
                break;
            case "variety_page_jump":
                String pageSubName6 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1806,new EventMsgVoiceCmd.VoiceCmd(pageSubName6)));
                break;
            case "classic_page_jump":
                String pageSubName7 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1807,new EventMsgVoiceCmd.VoiceCmd(pageSubName7)));
                break;
            case "theatre_page_jump":
                String pageSubName8 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1808,new EventMsgVoiceCmd.VoiceCmd(pageSubName8)));
                break;
            case "dance_page_jump":
                String pageSubName9 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1809,new EventMsgVoiceCmd.VoiceCmd(pageSubName9)));
                break;
            case "profile_page_jump":
                String pageSubName10 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1810,new EventMsgVoiceCmd.VoiceCmd(pageSubName10)));
                break;
            case "vip":
                String pageSubName12 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1811,new EventMsgVoiceCmd.VoiceCmd(pageSubName12,jsonData.getValueString("value"))));
                break;
            case "setting":
                String pageSubName13 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1812,new EventMsgVoiceCmd.VoiceCmd(pageSubName13,jsonData.getValueString("value"))));
                break;
            case "keyboard":
                String pageSubName14 = jsonData.getValueString("code");
                EventBusManager.post(new EventMsgVoiceCmd(1813,new EventMsgVoiceCmd.VoiceCmd(pageSubName14,jsonData.getValueString("value"))));
                break;
            default:
                break;
        }

    }

    /**
     * Read-and-clear: returns true once after open_local_song and false until the next one.
     * Several open_local_song commands before one read collapse into a single true.
     */
    public boolean isGotoLocalSongList() {
        if(isGotoLocalSongList) {
            isGotoLocalSongList = false;
            return true;
        }
        return false;
    }

    /**
     * The contains check, which uses equals, makes registration idempotent, so no listener
     * receives a command twice.
     */
    public void addTvSongListListener(TvSongListiListener songListiListener) {
        if(!tvListenerList.contains(songListiListener)) {
            tvListenerList.add(songListiListener);
        }
    }

    /**
     * Because add keeps out duplicates, removing the first equal element removes the only copy.
     */
    public void removeTvSongListListener(TvSongListiListener songListiListener) {
        if(tvListenerList.contains(songListiListener)) {
            tvListenerList.remove(songListiListener);
        }
    }

    /**
     * The request runs asynchronously. The callback processes the results, so this method returns
     * before any listener is notified.
     */
    public void addSongToSelected(SongQuery songQuery, boolean fromSpeech) {
        ServerManager.getInstance().requestSongList(songQuery, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                // Network errors are only logged, and the listeners are not told the search
                // failed.
                KLog.e("onError: "+e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.d("onResponse: "+response);
                JsonData jsonData2 = new JsonData(response);
                // Only a response whose "code" field equals "0" is parsed. Any other code is
                // ignored.
                if(jsonData2.getValueString("code").equals("0")) {
                    List<SongInfo> songInfoList = new ArrayList<>();
                    JsonDataParser.getSongInfoList(jsonData2, songInfoList);

                    // Zero results do nothing. Exactly one result goes straight to addSong on
                    // every listener. Two or more results, up to the query limit of 50, are shown
                    // as a list so one can be picked, for example with choose_song.
                    if(songInfoList.size()!=0) {
                        if(songInfoList.size()==1) {
                            SongInfo songInfo = songInfoList.get(0);
                            for (int i=0;i<tvListenerList.size();i++) {
                                tvListenerList.get(i).addSong(songInfo);
                            }
                        } else {
                            for (int i=0;i<tvListenerList.size();i++) {
                                tvListenerList.get(i).show(songInfoList);
                            }
                        }
                    }
                }
            }
        }, 2);
    }

    /**
     * Builds a single 20-second timer whose tick interval equals its length, so it ticks at most
     * once before it finishes.
     */
    private void colseTvSongList() {
        if(timerCloseTvlist==null) {
            timerCloseTvlist = new CountDownTimer(20*1000,20*1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                }
            };
        }
        // Cancelling before starting makes each call restart the full 20 seconds, so no second
        // countdown runs alongside the first.
        timerCloseTvlist.cancel();
        timerCloseTvlist.start();
    }

    /**
     * Singer name from the latest search command, or "" if that command gave none or was
     * song_by_name.
     */
    public String getRecognitionSingerName() {
        return singerName;
    }

    /**
     * Song name from the latest search command, or "" after a song_by_singer command.
     */
    public String getRecognitionSongName() {
        return songName;
    }
}
