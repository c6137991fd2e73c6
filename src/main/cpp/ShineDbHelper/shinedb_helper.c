/*
 * ShineDbHelper: the checks of ShineDbNative on a handle opened by shinedb-lib (a sqlite3
 * connection): table and column lookups and SQLite's integrity and quick checks.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <sqlite3.h>

/* Runs sql with up to two text parameters; true when the first column of the first row is a
 * count above zero (want == NULL) or the text want. */
static jboolean first_row_is(JNIEnv *env, jlong dbHandle, const char *sql, jstring p1, jstring p2, const char *want) {
    sqlite3 *db = (sqlite3 *) (intptr_t) dbHandle;
    sqlite3_stmt *stmt = NULL;
    jboolean result = JNI_FALSE;
    if (db == NULL || sqlite3_prepare_v2(db, sql, -1, &stmt, NULL) != SQLITE_OK) {
        sqlite3_finalize(stmt);
        return JNI_FALSE;
    }
    jstring params[2] = { p1, p2 };
    for (int i = 0; i < 2 && params[i] != NULL; i++) {
        const char *text = (*env)->GetStringUTFChars(env, params[i], NULL);
        sqlite3_bind_text(stmt, i + 1, text, -1, SQLITE_TRANSIENT);
        (*env)->ReleaseStringUTFChars(env, params[i], text);
    }
    if (sqlite3_step(stmt) == SQLITE_ROW) {
        if (want == NULL) {
            result = sqlite3_column_int64(stmt, 0) > 0;
        } else {
            const unsigned char *value = sqlite3_column_text(stmt, 0);
            result = value != NULL && strcmp((const char *) value, want) == 0;
        }
    }
    sqlite3_finalize(stmt);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_isTableExists(JNIEnv *env, jclass clazz, jlong dbHandle, jstring tableName) {
    if (tableName == NULL) {
        return JNI_FALSE;
    }
    return first_row_is(env, dbHandle,
            "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND tbl_name=?;", tableName, NULL, NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_isFieldExists(JNIEnv *env, jclass clazz, jlong dbHandle, jstring tableName, jstring fieldName) {
    if (tableName == NULL || fieldName == NULL) {
        return JNI_FALSE;
    }
    return first_row_is(env, dbHandle,
            "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name=?;", tableName, fieldName, NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_integrityCheck(JNIEnv *env, jclass clazz, jlong dbHandle) {
    return first_row_is(env, dbHandle, "PRAGMA integrity_check;", NULL, NULL, "ok");
}

JNIEXPORT jboolean JNICALL
Java_com_torvania_vod_dbhelper_ShineDbNative_quickCheck(JNIEnv *env, jclass clazz, jlong dbHandle) {
    return first_row_is(env, dbHandle, "PRAGMA quick_check;", NULL, NULL, "ok");
}
