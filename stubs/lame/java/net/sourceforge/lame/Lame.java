// Stand-in for the LAME MP3 encoder's JNI wrapper (net.sourceforge.lame, native code, not served by any
// registry here and not loadable under Robolectric): it hands on to jump3r (de.sciss:jump3r), LAME in pure Java.
package net.sourceforge.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class Lame {
    private static LameEncoder encoder;

    /** 16-bit little-endian PCM in, MP3 out at the given rate and channel count. */
    public static synchronized void initializeEncoder(int sampleRate, int numChannels) {
        encoder = new LameEncoder(new AudioFormat(sampleRate, 16, numChannels, true, false), LameEncoder.BITRATE_AUTO,
                numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Encodes channelSamples samples of each channel; returns the number of MP3 bytes written to mp3buf. */
    public static synchronized int encode(byte[] leftChannel, byte[] rightChannel, int channelSamples, byte[] mp3buf, int bufferSize) {
        if (encoder == null) return -1;
        int channels = encoder.getSourceFormat().getChannels();
        byte[] pcm = leftChannel;
        if (channels == 2) {
            pcm = new byte[channelSamples * 4];
            for (int i = 0; i < channelSamples; i++) {
                System.arraycopy(leftChannel, 2 * i, pcm, 4 * i, 2);
                System.arraycopy(rightChannel, 2 * i, pcm, 4 * i + 2, 2);
            }
        }
        return encoder.encodeBuffer(pcm, 0, channelSamples * 2 * channels, mp3buf);
    }

    public static synchronized void closeEncoder() {
        if (encoder != null) encoder.close();
        encoder = null;
    }
}
