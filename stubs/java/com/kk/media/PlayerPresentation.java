/*
 * Plain stand-in for the player demo's PlayerPresentation (com.kk.media): shows the player's video
 * on a second display.
 */
package com.kk.media;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.kk.media.player.IMediaPlayer;

public class PlayerPresentation extends Presentation {

    private final IMediaPlayer mPlayer;

    public PlayerPresentation(Context outerContext, Display display, IMediaPlayer player) {
        super(outerContext, display);
        mPlayer = player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLSurfaceRenderView view = new GLSurfaceRenderView(getContext());
        view.attachPlayer(mPlayer);
        setContentView(view);
    }
}
