/*
 * Full-screen SurfaceView that attaches its surface to the shared player from PlayerCreator as one
 * of several surfaces keyed by a long tag. The surface callback adds the surface on creation,
 * re-adds it with the reported size on each change, and removes it by tag on destruction. A tag
 * passed to setPlayerTag before the surface exists is used as the key; otherwise the holder's hash
 * code becomes the tag at creation.
 */
package com.torvania.vod.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.log.KLog;

public class MultiPlayerSurfaceView  extends SurfaceView {

	/**
	 * -1 means no tag has been set; surfaceCreated replaces it with the holder's hash code.
	 */
	private long mPlayerTag = -1;

	@SuppressLint("NewApi")
	public MultiPlayerSurfaceView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		getHolder().addCallback(mSurfaceCallback);

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setPlayerTag(long playerTag)
	{
		this.mPlayerTag = playerTag;
	}

	public MultiPlayerSurfaceView(Context context) {
		this(context, null);
	}

	public MultiPlayerSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiPlayerSurfaceView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}
	
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if(mPlayerTag == -1)
			{
				mPlayerTag = holder.hashCode();
				KLog.i(  "auto create tag " + mPlayerTag);
			}
			KLog.i(  "surfaceCreated tag:" + mPlayerTag);
			// Registers at a fixed 1280x720 first; surfaceChanged follows with the real width and
			// height under the same tag.
			PlayerCreator.getPlayer().addMutilSurface(holder.getSurface(), 1280, 720,mPlayerTag);

            // Posts event code 1537 with no payload once the surface has been handed to the
            // player.
            EventBusManager.post(new EventBusMsg(1537, null));
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			KLog.i(  "surfaceChanged w:" + w + " h:" + h + " format:" + format + " tag:" + mPlayerTag);
			// Called again on every size or format change, so the player always holds the latest
			// dimensions for this tag.
			PlayerCreator.getPlayer().addMutilSurface(holder.getSurface(), w, h,mPlayerTag);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			KLog.i(  "surfaceDestroyed key:" + mPlayerTag);
			 // Removes by tag, so the tag must not change between creation and destruction or the
			 // wrong entry is targeted.
			 PlayerCreator.getPlayer().delMutilSurface(mPlayerTag);
		}
	};

}
