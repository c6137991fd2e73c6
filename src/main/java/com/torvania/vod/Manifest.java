/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.torvania.vod;

public final class Manifest {
    public static final class permission {
        public static final String dump = "com.torvania.vod.manual.dump";

        public static final String JPUSH_MESSAGE = "com.torvania.vod.permission.JPUSH_MESSAGE";
    }
}
