/*
 * Maps a few media keys to play events sent through ControlCenter. Only down actions pass, so the
 * key-up after a press does nothing, while a held key that repeats down events sends the command
 * again each time.
 */
package com.torvania.vod.manager;

import android.view.KeyEvent;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.data.constants.PlayEventKeys;

/**
 * 遥控器其它按键: remote keys that the pages' own switch statements leave out, turned into
 * playback commands on the down action.
 */
public class KeyDownManager {

    public static void customKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:       // 重唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.REPLAY);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:          // 静音/取消静音
                // Mute toggles on the current PlayStatus: when muted it sends UNMUTE, otherwise
                // MUTE, so one key both mutes and unmutes.
                ControlCenter.sendEmptyMessage(PlayStatus.getInstance().isMute() ? PlayEventKeys.UNMUTE : PlayEventKeys.MUTE);
                break;
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:    // 原唱/伴唱
                ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL_KARAOKE);
                break;
            default:
                break;
        }
    }
}
