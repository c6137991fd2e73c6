/*
 * Common base for the activities, fixing how AutoSize scales their layouts.
 */
package com.torvania.vod.view.custom;

import android.support.v7.app.AppCompatActivity;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Base of the app's activities: an AppCompat activity with a log tag, adapted by AutoSize to the
 * 1920 px wide design of the TV screens.
 */
public abstract class BaseActivity extends AppCompatActivity implements CustomAdapt {

    /**
     * Evaluated per instance through getClass(), so the tag is the concrete subclass's simple
     * name, not BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 1920;
    }
}
