/*
 * Stand-in for the JNI library "opensl" behind com.torvania.vod.audiorecord.AudioRecordNative, the
 * box's OpenSL ES audio device (not on this machine): a loopback device. What is played through
 * slWriteData is what the recorder hears; slReadData takes it back, and startRecord hands it to
 * AudioRecordNative.notifyOnRecordData in blocks of byteSize at the pace of the sample rate.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RING (1 << 20)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char ring[RING];
static size_t head = 0, fill = 0;
static int bytesPerSecond = 0, blockSize = 0;
static int recording = 0, playing = 0, pushing = 0;
static pthread_t pusher;
static JavaVM *jvm = NULL;
static jclass nativeClass = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* takes up to len bytes that were played; the rest of buf is silence */
static int take(unsigned char *buf, int len) {
    int n = (int) (fill < (size_t) len ? fill : (size_t) len);
    for (int i = 0; i < n; i++) buf[i] = ring[(head + i) % RING];
    head = (head + n) % RING;
    fill -= n;
    memset(buf + n, 0, len - n);
    return len;
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slInit(JNIEnv *env, jclass cls,
        jint channels, jint samplebits, jint sampleRate, jint byteSize) {
    pthread_mutex_lock(&lock);
    bytesPerSecond = channels * samplebits / 8 * sampleRate;
    blockSize = byteSize;
    head = fill = 0;
    if (nativeClass == NULL) nativeClass = (*env)->NewGlobalRef(env, cls);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slUninit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    recording = playing = 0;
    head = fill = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slStartRecord(JNIEnv *env, jclass cls) {
    recording = bytesPerSecond > 0;
    return recording ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slStartPlay(JNIEnv *env, jclass cls) {
    playing = bytesPerSecond > 0;
    return playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slStopRecord(JNIEnv *env, jclass cls) {
    recording = 0;
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slStopPlay(JNIEnv *env, jclass cls) {
    playing = 0;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slReadData(JNIEnv *env, jclass cls,
        jbyteArray buf) {
    if (!recording) return 0;
    int len = (*env)->GetArrayLength(env, buf);
    jbyte *out = (*env)->GetByteArrayElements(env, buf, NULL);
    pthread_mutex_lock(&lock);
    int n = take((unsigned char *) out, len);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_slWriteData(JNIEnv *env, jclass cls,
        jbyteArray buf) {
    if (!playing) return 0;
    int len = (*env)->GetArrayLength(env, buf);
    jbyte *in = (*env)->GetByteArrayElements(env, buf, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < len; i++) {
        ring[(head + fill) % RING] = (unsigned char) in[i];
        if (fill < RING) fill++; else head = (head + 1) % RING;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, buf, in, JNI_ABORT);
    return len;
}

static void *push(void *arg) {
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    jmethodID notify = (*env)->GetStaticMethodID(env, nativeClass, "notifyOnRecordData", "([BIII)V");
    jbyteArray block = (*env)->NewByteArray(env, blockSize);
    unsigned char *data = malloc(blockSize);
    long pause = (long) blockSize * 1000000000L / bytesPerSecond;
    struct timespec wait = {pause / 1000000000L, pause % 1000000000L};
    while (pushing) {
        nanosleep(&wait, NULL);
        pthread_mutex_lock(&lock);
        take(data, blockSize);
        pthread_mutex_unlock(&lock);
        (*env)->SetByteArrayRegion(env, block, 0, blockSize, (jbyte *) data);
        (*env)->CallStaticVoidMethod(env, nativeClass, notify, block, blockSize, 0, 0);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    free(data);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_startRecord(JNIEnv *env, jclass cls) {
    if (pushing || blockSize <= 0 || bytesPerSecond <= 0) return;
    pushing = 1;
    recording = 1;
    pthread_create(&pusher, NULL, push, NULL);
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_AudioRecordNative_stopRecord(JNIEnv *env, jclass cls) {
    if (!pushing) return;
    pushing = 0;
    recording = 0;
    pthread_join(pusher, NULL);
}
