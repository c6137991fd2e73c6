/*
 * Builds two ButtonFocus views in a row, each with a hidden child ImageView carrying
 * R.id.image_focus as its frame. It then moves focus from one button to the other. The focused
 * button's frame must be shown and the other's hidden, and the button that lost focus must be back
 * at scale 1.0.
 */
package com.torvania.vod.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvania.vod.R;
import com.torvania.vod.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A ButtonFocus shows its focus frame while it holds the focus and hides it when the focus moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonFocusTest {

    @Test
    public void focusFrameFollowsTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As LauncherActivity does at start: ResManager finds the frame's id in this package.
        SystemUtil.init(activity);
        LinearLayout row = new LinearLayout(activity);
        ButtonFocus first = button(activity);
        ButtonFocus second = button(activity);
        row.addView(first);
        row.addView(second);
        activity.setContentView(row);

        assertTrue(first.requestFocus());
        assertEquals(View.VISIBLE, frame(first).getVisibility());
        assertEquals(View.GONE, frame(second).getVisibility());

        // The scale is raised by hand before the focus moves, so the check below shows that losing
        // focus puts it back to 1.0.
        first.setScaleX(1.2f);
        assertTrue(second.requestFocus());
        assertEquals(View.GONE, frame(first).getVisibility());
        assertEquals(1.0f, first.getScaleX(), 0f);
        assertEquals(View.VISIBLE, frame(second).getVisibility());
    }

    private static ButtonFocus button(Activity activity) {
        ButtonFocus button = new ButtonFocus(activity);
        // The frame starts GONE and carries the id the button shows and hides, standing in for a
        // frame a layout would supply.
        ImageView frame = new ImageView(activity);
        frame.setId(R.id.image_focus);
        frame.setVisibility(View.GONE);
        button.addView(frame);
        return button;
    }

    private static View frame(ButtonFocus button) {
        // findViewById searches only this button and its children, so each button's own frame is
        // found even though both frames share the id.
        return button.findViewById(R.id.image_focus);
    }
}
