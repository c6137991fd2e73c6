/*
 * Singleton that runs the song-selection animation on an overlay the caller supplies. Only when
 * that animation ends does it post an EventMsgSong with code 769 and add the song to
 * SelectSongList. createAnimLayout builds such an overlay on a parent view group. setAnim lays an
 * icon out at the start view's window position, then moves it over 400 ms toward the end view's
 * center with a linear horizontal and an accelerating vertical translation, which together trace a
 * curve.
 */
package com.torvania.vod.view.fragment.songlist;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;

public class AnimationLayout{


    private static AnimationLayout mInstance;
    /**
     * Reset to 0 by each setAnim and counted up in the end callback, which then runs the song
     * adding.
     */
    private int mnEnded = 0;

    public static AnimationLayout getInstance(){
        if (mInstance == null){
            synchronized (AnimationLayout.class) {
                if (mInstance == null) {
                    mInstance = new AnimationLayout();
                }
            }
        }
        return mInstance;
    }

    public AnimationLayout() {
    }

    /**
     * @Description: 执行点歌动画，动画结束后将歌曲加入已点列表
     * @param anim_mask_layout
     * @param startView
     * @param endView
     * @param songInfo
     */
    public void setAnim(final ViewGroup anim_mask_layout, View startView, View endView, final SongInfo songInfo) {
        // A null overlay skips both the animation and the adding of the song; startView, endView
        // and songInfo must be non-null, as they are dereferenced below.
        if (anim_mask_layout == null){
            return;
        }
        mnEnded = 0;

        final ImageView[] imageView = {new ImageView(anim_mask_layout.getContext())};
        imageView[0].setBackgroundResource(R.drawable.image_selectsong);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = SystemUtil.getViewLocationOnScreen(endView);
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        // These FrameLayout margins put the icon at endView's screen location, but
        // addViewToAnimLayout below replaces the params, so the start location is what lays it
        // out.
        anim_mask_layout.addView(imageView[0], lp);

        int startLoc[] = new int[2];
        startView.getLocationInWindow(startLoc);

        int endLoc[] = new int[2];
        endView.getLocationInWindow(endLoc);

        View view = addViewToAnimLayout(anim_mask_layout, imageView[0], startLoc);
        KLog.d("setAnim: songid: " + songInfo.getSongId() + ", songname: " + songInfo.getSongName());
        KLog.d("setAnim: start: " + startView.getX() + ", " + startView.getY() + ", " + startView.getWidth() + ", " + startView.getHeight());
        KLog.d("setAnim: end: " + endView.getX() + ", " + endView.getY() + ", " + endView.getWidth() + ", " + endView.getHeight());
        // Offsets are measured from the icon's start position to the end view's center. Example: a
        // start at (100, 300) and an end view at (700, 50) sized 120 by 80 give endX = 700 + 60 -
        // 100 = 660 and endY = 50 + 40 - 300 = -210; the X move begins 40 pixels right of the
        // start and the Y move 15 pixels below it.
        int endX = endLoc[0] + (endView.getWidth()/2) - startLoc[0];
        int endY = endLoc[1] + (endView.getHeight()/2) - startLoc[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(40, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 15, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        // A shareInterpolator of false keeps each translation's own interpolator, and the 400 ms
        // duration set on the set applies to both.
        final AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(400);

        // 开始执行动画
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView[0].setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is hidden as soon as the set ends, before it is removed.
                set.cancel();
                animation.cancel();
                imageView[0].setVisibility(View.GONE);
                mnEnded ++;
                // The song is added once the set reports its end, which happens a single time per
                // set. The adding happens here, after the icon is removed.
                if (mnEnded >= 1) {
                    anim_mask_layout.removeView(imageView[0]);
                    imageView[0] = null;
                    // The event is posted before the song is added to the selected list.
                    EventBusManager.post(new EventMsgSong(769, false));
                    SelectSongList.getInstance().addSong(songInfo);
                }
            }
        });

    }


    /**
     * @param locations
     * @return View
     * @Description: 设置执行动画的view的起始位置
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] locations) {
        // Replaces the view's layout params with LinearLayout margins at the given window
        // coordinates and returns the same view.
        int x = locations[0];
        int y = locations[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * @param parent
     * @return ViewGroup
     * @Description: 创建动画层
     */
    public ViewGroup createAnimLayout(ViewGroup parent) {
        // The full-size transparent layer is added to parent and returned so it can be passed to
        // setAnim as anim_mask_layout.
        LinearLayout animLayout = new LinearLayout(MyApplication.sActivity);
        LinearLayout.LayoutParams lpFill = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lpFill);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        parent.addView(animLayout);
        return animLayout;
    }
}
