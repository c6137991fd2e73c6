/*
 * Marks a song row as playing, with a frame animation; as queued, with its place in the selected
 * list; or as neither. The caller passes the row's views and the song, and the status is looked up
 * fresh from ControlCenter and SelectSongList on every call, so rerunning it after a rebind or a
 * queue change brings the row up to date.
 */
package com.torvania.vod.view.custom.viewpager;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;

/**
 * Base of the song-row holders of the pager pages: shows whether a row's song is playing or queued.
 */
public abstract class ViewHolder {

    /**
     * Not cleared in the non-playing branch; only a later playing refresh stops it.
     */
    protected AnimationDrawable animationDrawable;

    protected void refreshStatus(TextView tvReserve, ImageView ivPlayingGif, SongInfo info) {
        // info must be non-null; only its song id is used.
        refreshStatus(tvReserve, ivPlayingGif, info.getSongId());
    }

    /**
     * 刷新歌曲状态
     *
     * @param tvReserve     选歌
     * @param ivPlayingGif  动画
     * @param selectId      歌曲id
     */
    @SuppressLint("SetTextI18n")
    protected void refreshStatus(TextView tvReserve, ImageView ivPlayingGif, String selectId) {
        // One AnimationDrawable field is shared by all rows. The previous animation is stopped
        // before a new one starts, so only the most recently refreshed playing row keeps
        // animating.
        if (ControlCenter.isPlayingSong(selectId)) {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            // A new drawable is loaded on each refresh and taken back from the view's background,
            // so the cast needs the resource to be an animation list; MyApplication.sActivity must
            // be set before any row is bound.
            ivPlayingGif.setBackground(MyApplication.sActivity.getResources().getDrawable(R.drawable.song_play_animation));
            animationDrawable = (AnimationDrawable) ivPlayingGif.getBackground();
            animationDrawable.start();

            ivPlayingGif.setVisibility(View.VISIBLE);
            tvReserve.setVisibility(View.GONE);
        } else {
            ivPlayingGif.setVisibility(View.GONE);
            int index = SelectSongList.getInstance().getIndexById(selectId);
            if (index != -1) {
                tvReserve.setVisibility(View.VISIBLE);
                String text = ResManager.getInstance().getString(R.string.item_text_appointment);
                // The queue position is shown one-based: index 0 in the selected list displays as
                // the appointment text followed by 1.
                tvReserve.setText(text + (index + 1));
            } else {
                tvReserve.setVisibility(View.GONE);
            }
        }
    }
}
