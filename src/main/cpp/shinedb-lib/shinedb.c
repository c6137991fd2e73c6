/*
 * shinedb-lib: the database handle of ShineDbNative over SQLite. The handle given to Java is the
 * sqlite3 connection; openDb answers -1 when the file can't be opened.
 * Encryption (the encrypt flag, encryptDb/setkey/decryptDb) is not part of this build.
 */
#include <jni.h>
#include <stdint.h>
#include <sqlite3.h>

JNIEXPORT jlong JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_openDb(JNIEnv *env, jclass clazz, jstring dbName, jboolean encrypt) {
    sqlite3 *db = NULL;
    if (dbName == NULL) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, dbName, NULL);
    int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL);
    (*env)->ReleaseStringUTFChars(env, dbName, path);
    if (rc != SQLITE_OK) {
        sqlite3_close(db);
        return -1;
    }
    return (jlong) (intptr_t) db;
}

JNIEXPORT jint JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_closeDb(JNIEnv *env, jclass clazz, jlong dbHandle) {
    return sqlite3_close_v2((sqlite3 *) (intptr_t) dbHandle);
}

JNIEXPORT jboolean JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_executeSql(JNIEnv *env, jclass clazz, jlong dbHandle, jstring sql) {
    sqlite3 *db = (sqlite3 *) (intptr_t) dbHandle;
    if (db == NULL || sql == NULL) {
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, sql, NULL);
    int rc = sqlite3_exec(db, text, NULL, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, sql, text);
    return rc == SQLITE_OK ? JNI_TRUE : JNI_FALSE;
}
