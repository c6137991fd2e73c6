/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): converts PCM between formats,
 * rates and channel counts. Nothing hands it PCM, so it does no work.
 */
package com.kk.media.audio_mixer;

public class SSAudioResampler {

    public SSAudioResampler(int inFormat, int inSampleRate, int inChannels,
                            int outFormat, int outSampleRate, int outChannels, int bufferMs) {
    }
}
