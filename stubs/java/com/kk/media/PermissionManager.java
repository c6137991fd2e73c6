/*
 * Plain stand-in for the player demo's PermissionManager (com.kk.media): asks for the storage
 * permission the demo needs to read its test files, and tells the callback whether it was granted.
 * The answer comes back to a fragment without a view that it adds to the activity.
 */
package com.kk.media;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class PermissionManager {

    public interface Callback {
        void result(boolean granted);
    }

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static PermissionManager sInstance;

    private RequestFragment mRequest;

    public static synchronized PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    public void checkPermission(Activity activity, Callback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || granted(activity)) {
            callback.result(true);
            return;
        }
        mRequest = new RequestFragment();
        mRequest.mCallback = callback;
        activity.getFragmentManager().beginTransaction().add(mRequest, "PermissionManager").commitAllowingStateLoss();
    }

    public void release() {
        if (mRequest != null) {
            mRequest.mCallback = null;
            mRequest = null;
        }
        synchronized (PermissionManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private static boolean granted(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class RequestFragment extends Fragment {
        Callback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(PERMISSIONS, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Callback callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.result(granted);
            }
        }
    }
}
