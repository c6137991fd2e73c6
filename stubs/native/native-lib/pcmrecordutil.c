/*
 * Stand-in for the JNI library "native-lib" behind com.torvania.vod.audiorecord.PcmRecordUtil, the
 * vendor's pitch-scoring engine (not in the tree, not served). Its score-file format is not known,
 * so this stand-in reads a plain text .bco: one note a line, "LINE START_MS END_MS MIDI" ('#' starts
 * a comment), the notes of a lyric line in order. The PCM it is handed (16-bit, 48 kHz stereo from
 * AudioRecordManager) drives its clock, 10 ms a frame; each frame's pitch is found by normalised
 * autocorrelation and compared with the note of that frame. When a lyric line ends it calls
 * ScoreManager.callScoreSegmentation() with that line's scores ready in getLikeScore (pitch),
 * getStableScore (steadiness) and getOverLapScore (share of the notes sung).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_MS 10
#define FPS (1000 / FRAME_MS)
#define RATE 12000                 /* analysis rate after decimation */
#define WIN 512                    /* analysis window at RATE, about 43 ms */
#define HOP (RATE / FPS)           /* one frame of samples at RATE */
#define MIN_LAG (RATE / 1000)      /* 1000 Hz */
#define MAX_LAG (RATE / 70)        /* 70 Hz */
#define ROWS 10                    /* note rows 1..10 of the score line */

typedef struct {
    int line, start, end;          /* frames */
    int midi, row;
    int peak;                      /* row of the last voiced frame sung in this note, -1 none */
} Note;

typedef struct {
    int first, count;              /* notes */
    int start, end;                /* frames */
    int minMidi, span;
    int done;
} Line;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Note *notes = NULL;
static Line *lines = NULL;
static int noteCount = 0, lineCount = 0, lastFrame = 0;
static long lastStopMs = 0;

/* the PCM clock and the analysis window */
static int curFrame = 0;
static float win[WIN];
static int winFill = 0, hopFill = 0;
static double decimSum = 0;
static int decimCount = 0, decimStep = 4;
static float curMidi = -1, lastMidi = -1;
static int lastNote = -1;

/* counters of the line being sung and the results */
static int noteFrames, voicedFrames, hitFrames, steadyFrames, pairFrames;
static double pitchSum;
static int likeScore, stableScore, overlapScore, totalScore;
static int *lineScores = NULL;
static int linesScored = 0, scoreSum = 0;

static jclass scoreManager = NULL;
static jmethodID callSegmentation = NULL;

static void clearCounters(void) {
    noteFrames = voicedFrames = hitFrames = steadyFrames = pairFrames = 0;
    pitchSum = 0;
}

static void freeScore(void) {
    free(notes);
    free(lines);
    free(lineScores);
    notes = NULL;
    lines = NULL;
    lineScores = NULL;
    noteCount = lineCount = lastFrame = 0;
    lastStopMs = 0;
}

static void resetSession(void) {
    curFrame = winFill = hopFill = decimCount = 0;
    decimSum = 0;
    curMidi = lastMidi = -1;
    lastNote = -1;
    likeScore = stableScore = overlapScore = totalScore = 0;
    linesScored = scoreSum = 0;
    clearCounters();
}

/* folds the sung pitch into the octave nearest the note: the semitones between them, -6..6 */
static float semitones(float sung, int target) {
    float d = fmodf(sung - target, 12.0f);
    if (d > 6) d -= 12;
    if (d < -6) d += 12;
    return d;
}

static int noteAt(int frame) {
    for (int i = 0; i < noteCount; i++) {
        if (frame >= notes[i].start && frame < notes[i].end) return i;
    }
    return -1;
}

static int lineAt(int frame) {
    for (int i = 0; i < lineCount; i++) {
        if (frame >= lines[i].start && frame < lines[i].end) return i;
    }
    return -1;
}

/* pitch of the window in MIDI note numbers, -1 when it is silence or not voiced */
static float detectPitch(void) {
    double energy = 0;
    for (int i = 0; i < WIN; i++) energy += win[i] * win[i];
    if (energy / WIN < 1e-5) return -1;
    double nsdf[MAX_LAG + 2], top = 0;
    for (int lag = MIN_LAG - 1; lag <= MAX_LAG + 1; lag++) {
        double ac = 0, m = 0;
        for (int i = 0; i + lag < WIN; i++) {
            ac += win[i] * win[i + lag];
            m += win[i] * win[i] + win[i + lag] * win[i + lag];
        }
        nsdf[lag] = m > 0 ? 2 * ac / m : 0;
        if (lag >= MIN_LAG && lag <= MAX_LAG && nsdf[lag] > top) top = nsdf[lag];
    }
    /* the first peak close to the highest one is the period, not one of its multiples */
    int bestLag = -1;
    double best = 0;
    for (int lag = MIN_LAG; lag <= MAX_LAG && bestLag < 0; lag++) {
        if (nsdf[lag] > nsdf[lag - 1] && nsdf[lag] >= nsdf[lag + 1] && nsdf[lag] >= 0.9 * top) {
            bestLag = lag;
            best = nsdf[lag];
        }
    }
    if (bestLag < 0 || best < 0.6) return -1;
    double a = nsdf[bestLag - 1], b = nsdf[bestLag], c = nsdf[bestLag + 1];
    double shift = (a - 2 * b + c) != 0 ? 0.5 * (a - c) / (a - 2 * b + c) : 0;
    double freq = (double) RATE / (bestLag + shift);
    return (float) (69 + 12 * log2(freq / 440.0));
}

static int clampScore(double v) {
    if (v < 0) return 0;
    if (v > 100) return 100;
    return (int) (v + 0.5);
}

/* closes a lyric line: its three scores become the latest ones and the running total moves */
static int finishLine(int l) {
    lines[l].done = 1;
    likeScore = voicedFrames ? clampScore(100.0 * pitchSum / voicedFrames) : 0;
    stableScore = pairFrames ? clampScore(100.0 * steadyFrames / pairFrames) : 0;
    overlapScore = noteFrames ? clampScore(100.0 * voicedFrames / noteFrames) : 0;
    int score = (int) (likeScore * 0.4) + (int) (stableScore * 0.4) + (int) (overlapScore * 0.2);
    lineScores[l] = score;
    linesScored++;
    scoreSum += score;
    totalScore = scoreSum / linesScored;
    clearCounters();
    return 1;
}

static int analyseFrame(void) {
    int frame = curFrame++;
    curMidi = detectPitch();
    int n = noteAt(frame);
    int ended = 0;
    if (n >= 0) {
        Note *note = &notes[n];
        Line *line = &lines[note->line];
        noteFrames++;
        if (curMidi > 0) {
            float d = semitones(curMidi, note->midi);
            voicedFrames++;
            /* a semitone off still counts half, three or more count nothing */
            double hit = 1.0 - fabs(d) / 3.0;
            pitchSum += hit > 0 ? (hit > 1 ? 1 : hit) : 0;
            if (fabs(d) <= 1) hitFrames++;
            if (lastMidi > 0 && lastNote == n) {
                pairFrames++;
                if (fabs(curMidi - lastMidi) < 0.5) steadyFrames++;
            }
            note->peak = note->row + (int) lroundf(d * (ROWS - 1) / (float) line->span);
        }
    }
    lastNote = n;
    lastMidi = curMidi;
    for (int l = 0; l < lineCount; l++) {
        if (!lines[l].done && frame + 1 >= lines[l].end) ended |= finishLine(l);
    }
    return ended;
}

static void notifyLineEnd(JNIEnv *env) {
    if (scoreManager == NULL) {
        jclass cls = (*env)->FindClass(env, "com/torvania/vod/glsurfacetv/score/ScoreManager");
        if (cls == NULL) {
            (*env)->ExceptionClear(env);
            return;
        }
        scoreManager = (*env)->NewGlobalRef(env, cls);
        callSegmentation = (*env)->GetStaticMethodID(env, scoreManager, "callScoreSegmentation", "()V");
    }
    (*env)->CallStaticVoidMethod(env, scoreManager, callSegmentation);
}

static int compareNotes(const void *a, const void *b) {
    const Note *x = a, *y = b;
    if (x->line != y->line) return x->line - y->line;
    return x->start - y->start;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_ScoreFileInit(JNIEnv *env, jclass cls,
        jstring filename) {
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, filename, path);
    pthread_mutex_lock(&lock);
    freeScore();
    resetSession();
    if (f == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    char buf[256];
    int cap = 0, bad = 0;
    while (fgets(buf, sizeof buf, f)) {
        char *hash = strchr(buf, '#');
        if (hash) *hash = 0;
        int line, midi;
        long start, end;
        int got = sscanf(buf, "%d %ld %ld %d", &line, &start, &end, &midi);
        if (got <= 0) continue;
        if (got != 4 || line < 0 || end <= start || midi <= 0 || midi > 127) {
            bad = 1;
            break;
        }
        if (noteCount == cap) {
            cap = cap ? cap * 2 : 64;
            notes = realloc(notes, cap * sizeof(Note));
        }
        Note *n = &notes[noteCount++];
        n->line = line;
        n->start = (int) (start / FRAME_MS);
        n->end = (int) (end / FRAME_MS);
        n->midi = midi;
        n->peak = -1;
        if (end > lastStopMs) lastStopMs = end;
    }
    fclose(f);
    if (bad || noteCount == 0) {
        freeScore();
        pthread_mutex_unlock(&lock);
        return -1;
    }
    qsort(notes, noteCount, sizeof(Note), compareNotes);
    lines = calloc(noteCount, sizeof(Line));
    for (int i = 0; i < noteCount; i++) {
        if (i == 0 || notes[i].line != notes[i - 1].line) {
            Line *l = &lines[lineCount++];
            l->first = i;
            l->start = notes[i].start;
            l->minMidi = notes[i].midi;
            l->span = notes[i].midi;     /* max for now */
        }
        Line *l = &lines[lineCount - 1];
        notes[i].line = lineCount - 1;
        l->count++;
        if (notes[i].end > l->end) l->end = notes[i].end;
        if (notes[i].midi < l->minMidi) l->minMidi = notes[i].midi;
        if (notes[i].midi > l->span) l->span = notes[i].midi;
    }
    for (int i = 0; i < lineCount; i++) {
        Line *l = &lines[i];
        l->span = l->span - l->minMidi < ROWS - 1 ? ROWS - 1 : l->span - l->minMidi;
        for (int k = l->first; k < l->first + l->count; k++) {
            notes[k].row = 1 + (int) lroundf((notes[k].midi - l->minMidi) * (ROWS - 1) / (float) l->span);
        }
        if (l->end > lastFrame) lastFrame = l->end;
    }
    lineScores = calloc(lineCount, sizeof(int));
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumHandleRecordPCMData(JNIEnv *env,
        jclass cls, jbyteArray data, jint size, jint rate) {
    /* rate: the sample rate in Hz of mono PCM; below 8000 it is the mic's 48 kHz stereo */
    int channels = rate < 8000 ? 2 : 1;
    int hz = rate < 8000 ? 48000 : rate;
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    int len = (*env)->GetArrayLength(env, data);
    if (size > len) size = len;
    int ended = 0;
    pthread_mutex_lock(&lock);
    if (notes != NULL) {
        decimStep = hz / RATE > 0 ? hz / RATE : 1;
        short *s = (short *) pcm;
        int frames = size / 2 / channels;
        for (int i = 0; i < frames; i++) {
            double v = 0;
            for (int c = 0; c < channels; c++) v += s[i * channels + c];
            decimSum += v / channels / 32768.0;
            if (++decimCount < decimStep) continue;
            float x = (float) (decimSum / decimCount);
            decimSum = 0;
            decimCount = 0;
            if (winFill < WIN) {
                win[winFill++] = x;
            } else {
                memmove(win, win + 1, (WIN - 1) * sizeof(float));
                win[WIN - 1] = x;
            }
            if (++hopFill == HOP) {
                hopFill = 0;
                if (analyseFrame()) ended = 1;
            }
            if (ended) {
                /* the line's scores are read before the next line's frames come in */
                pthread_mutex_unlock(&lock);
                notifyLineEnd(env);
                pthread_mutex_lock(&lock);
                ended = 0;
                if (notes == NULL) break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_ScoreFileGetFreq(JNIEnv *env, jclass cls) {
    return notes != NULL ? FPS : 0;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_ScoreFileGetLastFrame(JNIEnv *env, jclass cls) {
    return lastFrame;
}

JNIEXPORT jlong JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_ScoreFileGetLastStopTime(JNIEnv *env,
        jclass cls) {
    return lastStopMs;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getTotalLine(JNIEnv *env, jclass cls) {
    return lineCount;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getScoreFileLineNum(JNIEnv *env, jclass cls) {
    return noteCount;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumFini(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    freeScore();
    resetSession();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_GetFrameInLyric(JNIEnv *env, jclass cls,
        jint frame) {
    pthread_mutex_lock(&lock);
    int l = lineAt(frame);
    pthread_mutex_unlock(&lock);
    return l;
}

/* 0 cursor across the line, 1 line length in frames, 2 notes, 3 line, 4 note at the cursor,
 * 5 that note's row; -1 when the frame is in no line */
JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_GetFrameInLyricData(JNIEnv *env, jclass cls,
        jint frame, jfloatArray data, jint size) {
    float out[6] = {0};
    pthread_mutex_lock(&lock);
    int l = lineAt(frame);
    if (l >= 0) {
        Line *line = &lines[l];
        int cur = line->first;
        for (int k = line->first; k < line->first + line->count; k++) {
            if (notes[k].start <= frame) cur = k;
        }
        out[0] = (float) (frame - line->start) / (line->end - line->start);
        out[1] = (float) (line->end - line->start);
        out[2] = (float) line->count;
        out[3] = (float) l;
        out[4] = (float) (cur - line->first);
        out[5] = (float) notes[cur].row;
    }
    pthread_mutex_unlock(&lock);
    if (l < 0) return -1;
    (*env)->SetFloatArrayRegion(env, data, 0, size < 6 ? size : 6, out);
    return 0;
}

/* 0/1 note's left and right edge across the line, 2 its width, 3 its row, 4 how far the frame is
 * through it (999 when the frame is outside it), 5 line width per frame, 6 its MIDI note */
JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_GetDataByLineSegment(JNIEnv *env, jclass cls,
        jfloatArray data, jint size, jint lineNum, jint wordNum, jint frame) {
    float out[7] = {0};
    int ok = 0;
    pthread_mutex_lock(&lock);
    if (lineNum >= 0 && lineNum < lineCount && wordNum >= 0 && wordNum < lines[lineNum].count) {
        Line *line = &lines[lineNum];
        Note *n = &notes[line->first + wordNum];
        float len = (float) (line->end - line->start);
        out[0] = (n->start - line->start) / len;
        out[1] = (n->end - line->start) / len;
        out[2] = out[1] - out[0];
        out[3] = (float) n->row;
        out[4] = frame >= n->start && frame < n->end ? (float) (frame - n->start) / (n->end - n->start) : 999;
        out[5] = 1 / len;
        out[6] = (float) n->midi;
        ok = 1;
    }
    pthread_mutex_unlock(&lock);
    if (!ok) return -1;
    (*env)->SetFloatArrayRegion(env, data, 0, size < 7 ? size : 7, out);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumGetLineWordPeak(JNIEnv *env,
        jclass cls, jint lineNum, jint wordNum) {
    int peak = -1;
    pthread_mutex_lock(&lock);
    if (lineNum >= 0 && lineNum < lineCount && wordNum >= 0 && wordNum < lines[lineNum].count) {
        peak = notes[lines[lineNum].first + wordNum].peak;
    }
    pthread_mutex_unlock(&lock);
    return peak;
}

/* the scores of the lines sung so far, in order; returns how many */
JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumGetLineScore(JNIEnv *env, jclass cls,
        jintArray is) {
    pthread_mutex_lock(&lock);
    int n = 0, len = (*env)->GetArrayLength(env, is);
    for (int l = 0; l < lineCount && n < len; l++) {
        if (lines[l].done) {
            jint v = lineScores[l];
            (*env)->SetIntArrayRegion(env, is, n++, 1, &v);
        }
    }
    pthread_mutex_unlock(&lock);
    return n;
}

/* the MIDI note sung in the latest frame, -1 when silent */
JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumGetCurCaps(JNIEnv *env, jclass cls) {
    return curMidi > 0 ? (int) lroundf(curMidi) : -1;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_SpectrumGetCurFrame(JNIEnv *env, jclass cls) {
    return curFrame;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getScore(JNIEnv *env, jclass cls) {
    return totalScore;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getLikeScore(JNIEnv *env, jclass cls) {
    return likeScore;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getStableScore(JNIEnv *env, jclass cls) {
    return stableScore;
}

JNIEXPORT jint JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_getOverLapScore(JNIEnv *env, jclass cls) {
    return overlapScore;
}

/* NV21 (Y plane, then V/U interleaved) to I420 (Y, U, V planes) */
JNIEXPORT void JNICALL Java_com_torvania_vod_audiorecord_PcmRecordUtil_jni_1Nv212Yuv420(JNIEnv *env, jclass cls,
        jbyteArray nv21, jbyteArray i420, jint width, jint height) {
    int ySize = width * height, q = ySize / 4;
    jbyte *in = (*env)->GetByteArrayElements(env, nv21, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, i420, NULL);
    memcpy(out, in, ySize);
    for (int i = 0; i < q; i++) {
        out[ySize + i] = in[ySize + 2 * i + 1];
        out[ySize + q + i] = in[ySize + 2 * i];
    }
    (*env)->ReleaseByteArrayElements(env, nv21, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, i420, out, 0);
}
