/*
 * Lazily builds a single shared IMediaPlayer on the first getPlayer call, picking the variant by
 * whether the saved screen mode equals 2, and registers it with the application instance.
 */
package com.torvania.vod.player;

import com.kk.media.player.IMediaPlayer;
import com.kk.media.player.SSPlayerFactory;
import com.torvania.vod.MyApplication;
import com.torvania.vod.utils.SPUtil;

/**
 * 功能：播放器创建
 */
public class PlayerCreator {
    private static IMediaPlayer mMediaPlayer;
    public static IMediaPlayer getPlayer()
    {
        if(mMediaPlayer == null)
        {
            mMediaPlayer = SSPlayerFactory.createPlayer(true, SPUtil.getScreenMode() == 2);
            mMediaPlayer.registerReceiver(MyApplication.getInstance());
        }
        return mMediaPlayer;
    }
}
