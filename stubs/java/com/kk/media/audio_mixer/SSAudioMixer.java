/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): mixes the MV's audio with
 * other audio. No audio is decoded in the stand-in, so there is nothing to mix, pause or stop.
 */
package com.kk.media.audio_mixer;

public class SSAudioMixer {

    public void pause() {
    }

    public void stop() {
    }

    public static class MixerConfigure {
        private int mMvAudioFormat;
        private int mMvAudioSampleRate;
        private int mOutputAudioSampleRate;
        private int mOutputAudioFormat;

        public MixerConfigure setMv_audio_format(int format) {
            mMvAudioFormat = format;
            return this;
        }

        public MixerConfigure setMv_audio_sample_rate(int sampleRate) {
            mMvAudioSampleRate = sampleRate;
            return this;
        }

        public MixerConfigure setOutput_audio_sample_rate(int sampleRate) {
            mOutputAudioSampleRate = sampleRate;
            return this;
        }

        public MixerConfigure setOutput_audio_foramt(int format) {
            mOutputAudioFormat = format;
            return this;
        }
    }
}
