// Stand-in for the LAME MP3 encoder's JNI wrapper (net.sourceforge.lame, native code, not served by any
// registry here and not loadable under Robolectric): pure Java, it encodes nothing (0 bytes per call).
package net.sourceforge.lame;

public class Lame {

    public static void initializeEncoder(int sampleRate, int numChannels) {
    }

    /** Returns the number of MP3 bytes written to mp3buf: always 0 here. */
    public static int encode(byte[] leftChannel, byte[] rightChannel, int channelSamples, byte[] mp3buf, int bufferSize) {
        return 0;
    }

    public static void closeEncoder() {
    }
}
