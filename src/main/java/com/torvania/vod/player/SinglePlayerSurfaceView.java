/*
 * Full-screen SurfaceView that hands its SurfaceHolder to the shared player from PlayerCreator
 * through setDisplay when the surface is created, then posts event code 1537 on the event bus.
 * Size changes and destruction are only logged; the player is not told about them. The tag appears
 * only in log lines, falling back to the holder's hash code when setPlayerTag was never called.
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

public class SinglePlayerSurfaceView  extends SurfaceView {

	/**
	 * -1 means unset; it only affects what the log lines print.
	 */
	private long mPlayerTag = -1;

	@SuppressLint("NewApi")
	public SinglePlayerSurfaceView(Context context, AttributeSet attrs,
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

	public SinglePlayerSurfaceView(Context context) {
		this(context, null);
	}

	public SinglePlayerSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SinglePlayerSurfaceView(Context context, AttributeSet attrs,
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
			// Gives the player the whole holder rather than a sized surface, so the player follows
			// the holder itself.
			PlayerCreator.getPlayer().setDisplay(holder);

			EventBusManager.post(new EventBusMsg(1537, null));
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			KLog.i(  "surfaceChanged w:" + w + " h:" + h + " format:" + format + " tag:" + mPlayerTag);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			KLog.i(  "surfaceDestroyed key:" + mPlayerTag);
		}
	};

}
