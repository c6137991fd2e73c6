/*
 * Stand-in for the JNI library "lamemp3" behind com.buihha.audiorecorder.SimpleLame (not served):
 * one LAME encoder over Debian's libmp3lame.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_buihha_audiorecorder_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate, jint quality) {
    if (glf != NULL) {
        lame_close(glf);
    }
    glf = lame_init();
    lame_set_in_samplerate(glf, inSamplerate);
    lame_set_num_channels(glf, outChannel);
    lame_set_out_samplerate(glf, outSamplerate);
    lame_set_brate(glf, outBitrate);
    lame_set_quality(glf, quality);
    lame_init_params(glf);
}

JNIEXPORT jint JNICALL Java_com_buihha_audiorecorder_SimpleLame_encode2(JNIEnv *env, jclass cls,
        jbyteArray pcm, jint samples, jbyteArray mp3buf, jint mp3bufSize) {
    if (glf == NULL) {
        return -3;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result;
    if (lame_get_num_channels(glf) == 1) {
        result = lame_encode_buffer(glf, (short *) in, (short *) in, samples,
                (unsigned char *) out, mp3bufSize);
    } else {
        result = lame_encode_buffer_interleaved(glf, (short *) in, samples,
                (unsigned char *) out, mp3bufSize);
    }
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_buihha_audiorecorder_SimpleLame_close(JNIEnv *env, jclass cls) {
    if (glf != NULL) {
        lame_close(glf);
        glf = NULL;
    }
}
