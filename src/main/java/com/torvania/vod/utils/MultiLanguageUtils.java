/*
 * Applies the app's saved language to resources. A lifecycle callback re-applies it to each
 * activity as that activity is created. changeLanguage stores a new key and applies it to the
 * given context. getLocale splits the key at the underscore into a language and an upper-cased
 * country, and an empty key falls back to the system locale.
 */
package com.torvania.vod.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The UI language chosen in the app (SPUtil.getAppLangage(), a key such as "zh_cn", "en_us" or
 * "in_id"; empty = the system's) applied to the resources of the application and of every
 * activity.
 */
public class MultiLanguageUtils {

    /**
     * Works only once registered on the application, and only activity creation re-applies the
     * language; the other callbacks do nothing.
     */
    public static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            attachBaseContext(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Applies the saved language to the context's resources. */
    public static void attachBaseContext(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The configuration object is changed in place, and updateConfiguration then pushes it to
        // the resources together with the current display metrics.
        configuration.setLocale(getLocale(SPUtil.getAppLangage()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Saves the language and applies it; the callers restart the app so every page takes it. */
    public static void changeLanguage(Context context, String lang) {
        // The key is saved first, because attachBaseContext reads it back from SPUtil.
        SPUtil.setAppLangage(lang);
        attachBaseContext(context);
    }

    /** "zh_tw" gives the locale zh-TW; an empty key the system's locale. */
    private static Locale getLocale(String lang) {
        if (TextUtils.isEmpty(lang)) {
            // Reads the system configuration rather than the app's, so an empty key returns to the
            // device language.
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = lang.split("_");
        // "en_us" splits into "en" and "US", and "zh" alone gives a language-only locale. Any
        // parts after the second are ignored.
        return parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.US)) : new Locale(parts[0]);
    }
}
