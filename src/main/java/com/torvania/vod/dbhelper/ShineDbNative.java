/*
 * Declares the native database entry points and holds one database handle between calls. Every
 * native method is static and takes the handle explicitly, so the instance field only carries it
 * for callers such as DbHelperNative.
 */
package com.torvania.vod.dbhelper;

public class ShineDbNative {
    static {
        // Both libraries load once, when the class is initialised; if either is missing,
        // UnsatisfiedLinkError is thrown and the class can't be used.
        System.loadLibrary("shinedb-lib");
        System.loadLibrary("ShineDbHelper");
    }
    public static native long openDb(String dbName, boolean encrypt);
    public static native int closeDb(long dbHandle);
    public static native boolean isTableExists(long dbHandle, String tableName);

    public static native boolean isFieldExists(long dbHandle, String tableName, String filedName);

    public static native boolean vacuum(long dbHandle);

    public static native boolean integrityCheck(long dbHandle);

    public static native boolean quickCheck(long dbHandle);

    public static native boolean executeSql(long dbHandle, String sql);

    public static native int encryptDb(long dbHandle);

    public static native int setkey(long dbHandle);

    public static native int decryptDb(long dbHandle);

    /**
     * 0 means no handle has been set yet, and DbHelperNative.query checks for it.
     */
    public long mDbHandle = 0;

    public void setDbHandle(long dbHandle) {
        mDbHandle = dbHandle;
    }

    public long getDbHandle () {
        return mDbHandle;
    }
}
