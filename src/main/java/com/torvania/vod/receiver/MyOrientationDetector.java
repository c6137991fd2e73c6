/*
 * Reads device orientation in degrees and snaps readings within 10 degrees of 0, 90, 180 or 270 to
 * a landscape or reverse-landscape request on the host activity.
 */
package com.torvania.vod.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class MyOrientationDetector extends OrientationEventListener {
	private final Activity mContext;

	public MyOrientationDetector(Context context) {
        super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		mContext = (Activity) context;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		int result;
		if (orientation == ORIENTATION_UNKNOWN)
			return;

		// Readings below 10 or above 350 count as 0; for example, 355 gives 0 and landscape, 95
		// gives 90 and reverse landscape, and 45 stays 45 and requests nothing.
		if (orientation <= (360 - 10) && orientation >= 10) {
			if (orientation > 80 && orientation < (90 + 10)) {
				result = 90;
			} else if (orientation > (180 - 10) && orientation < (180 + 10)) {
				result = 180;
			} else if (orientation > (270 - 10) && orientation < (270 + 10)) {
				result = 270;
			} else
				// outside the snap ranges: leave the requested orientation unchanged
				result = orientation;
		} else
			result = 0;

		// 0 and 270 map to landscape, 90 and 180 to reverse landscape; any other result leaves the
		// request as it was.
		if (result == 0) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (result == 90) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (result == 180) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (result == 270) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
