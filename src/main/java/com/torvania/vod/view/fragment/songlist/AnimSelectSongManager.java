/*
 * Singleton that lays a full-screen transparent layer over the current activity's window and flies
 * a song-selection icon from a given view toward a stored target view. init must run first to
 * create that layer and store the target; until then showAnim returns without effect. Each
 * showAnim adds its own icon to the layer, animates its x and y together over one second, and
 * removes it when the animation ends.
 */
package com.torvania.vod.view.fragment.songlist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.utils.SystemUtil;

public class AnimSelectSongManager {
    private static AnimSelectSongManager mInstance;

    private ViewGroup root;
    private View target;


    public static AnimSelectSongManager getInstance() {
        if (mInstance == null) {
            synchronized (AnimSelectSongManager.class) {
                if (mInstance == null) {
                    mInstance = new AnimSelectSongManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call adds a new overlay to the decor view of MyApplication.sActivity and replaces the
     * stored root and target.
     */
    public void init(View target) {
        root = createAnimLayout((ViewGroup) MyApplication.sActivity.getWindow().getDecorView());
        this.target = target;
    }


    private ViewGroup createAnimLayout(ViewGroup decorView) {
        LinearLayout linearLayout = new LinearLayout(MyApplication.sActivity);
        LinearLayout.LayoutParams lpFill = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lpFill);
        linearLayout.setId(Integer.MAX_VALUE);
        linearLayout.setBackgroundResource(android.R.color.transparent);
        decorView.addView(linearLayout);
        return linearLayout;
    }

    public void showAnim(View startView) {
        if (root == null || target == null) {
            return;
        }
        // Held in a one-element array so the end listener can clear the reference after removing
        // the icon.
        final ImageView[] imageView = {new ImageView(root.getContext())};
        imageView[0].setBackgroundResource(R.drawable.image_selectsong);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = SystemUtil.getViewLocationOnScreen(startView);
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        root.addView(imageView[0], lp);

        // The start is the horizontal center and top edge of startView; the end is the target's
        // horizontal center, 30 pixels below its top. Example: a startView at (100, 200) and 60
        // wide starts the icon at (130, 200), and a target at (900, 40) and 80 wide ends it at
        // (940, 70).
        int startX = lp.leftMargin + startView.getWidth() / 2;
        int startY = lp.topMargin;

        int[] targetLocation = SystemUtil.getViewLocationOnScreen(target);
        int endX = targetLocation[0] + target.getWidth() / 2;
        int endY = targetLocation[1];

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imageView[0], "x", startX, endX);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imageView[0], "y", startY, endY + 30);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the icon here keeps the overlay from gathering one icon per selection.
                root.removeView(imageView[0]);
                imageView[0] = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
