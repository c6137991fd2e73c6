/*
 * Shadows Resources.getBoolean so that the framework's default-touch-mode flag always reads false,
 * while every other boolean resource comes from the real implementation. The @Direct reflector
 * calls the real getBoolean directly and does not enter this shadow again.
 */
package com.torvania.vod.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's framework resources as a TV box's framework gives them: a box starts and stays out
 * of touch mode (config_defaultInTouchMode false), so a view not yet attached to its window
 * answers isInTouchMode() as the box does and a dialog's requestFocus() before its window is
 * added takes. Named in robolectric.properties.
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {
    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        // The id is checked first, so for that one flag the real lookup is never made.
        return id != com.android.internal.R.bool.config_defaultInTouchMode
                && reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
