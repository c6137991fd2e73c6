/*
 * Plain stand-in for the player demo's GLSurfaceRenderView (com.kk.media): a view the player draws
 * its video into. The vendor's view renders with OpenGL; this one hands its surface to the player
 * under its own tag, as the app's MultiPlayerSurfaceView does.
 */
package com.kk.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.kk.media.player.IMediaPlayer;

public class GLSurfaceRenderView extends SurfaceView implements SurfaceHolder.Callback {

    private final long mTag = System.identityHashCode(this);
    private IMediaPlayer mPlayer;

    public GLSurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void attachPlayer(IMediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.addMutilSurface(holder.getSurface(), getWidth(), getHeight(), mTag);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mPlayer != null) {
            mPlayer.addMutilSurface(holder.getSurface(), width, height, mTag);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.delMutilSurface(mTag);
        }
    }
}
