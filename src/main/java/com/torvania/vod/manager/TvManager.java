/*
 * Manages the now-playing overlay. init() inflates the tips layout, adds it through
 * PresentationManager, loads the QR code image and fills in the current and next song names, and
 * setPlayingTips() later replaces those two names.
 */
package com.torvania.vod.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.QrcodeUtil;

/**
 * 电视播放管理器，处于播放页面播放MV时显示屏幕的提示小部件的管理器
 *
 */
public class TvManager {
    private static volatile TvManager mInstance = null;

    public static TvManager getInstance() {
        if (mInstance == null) {
            synchronized (TvManager.class) {
                if (mInstance == null) {
                    mInstance = new TvManager();
                }
            }
        }
        return mInstance;
    }

    private View root;
    private ImageView ivQrcode;
    private TextView tvNextSong;          //电视MV播放小部件预点歌名称控件
    private TextView tvPlayingSong;       //电视MV播放小部件歌曲名称控件

    /**
     * 初始化电视MV播放小部件控件
     */
    public void init() {
        // If the layout cannot be obtained, init() stops before adding anything, and
        // setPlayingTips() stays a no-op until an init() call succeeds.
        root = ResManager.getInstance().getView(R.layout.layout_mv_tips);
        if (root == null) {
            return;
        }
        PresentationManager.getInstance().addView(root);

        ivQrcode = (ImageView) root.findViewById(R.id.iv_screen_wechat_qrcode);
        tvNextSong = (TextView) root.findViewById(R.id.tv_screen_next_song_name);
        tvPlayingSong = (TextView) root.findViewById(R.id.tv_screen_playing_song_name);

        QrcodeUtil.loadWechartQrcode(ivQrcode);

        SongInfo playingSong = ControlCenter.getPlayingSong();
        // Falls back to string resources when nothing is playing or nothing is queued, instead of
        // leaving the field blank.
        String playingSongName = (playingSong != null) ? playingSong.getSongName() : ResManager.getInstance().getString(R.string.app_home_free_song);
        SongInfo nextSong = SelectSongList.getInstance().getTopSong();
        String nextSongName = (nextSong != null) ? nextSong.getSongName() : ResManager.getInstance().getString(R.string.app_home_no_selected_song);
        setPlayingTips(playingSongName, nextSongName);
    }

    /**
     * 设置电视当前显示的播放歌曲和预点歌曲名称
     */
    public void setPlayingTips(String playingSong, String nextSong) {
        // Calls made before init() has found both text views are ignored silently.
        if(tvNextSong != null && tvPlayingSong != null) {
            tvPlayingSong.setText(playingSong);
            tvNextSong.setText(nextSong);
        }
    }
}
