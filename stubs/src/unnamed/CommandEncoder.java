/*
 * Stand-in for the BBPOS swiper library's command encoder (named in package unnamed as the swiper
 * engine copy names it), which is not served. Only what SwiperAudioEngine calls: the commands, the
 * looped tones, and the tone signals it plays to the swiper as 8-bit stereo PCM at 44100 Hz (the
 * format of the engine's AudioTrack).
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class CommandEncoder {
    public enum SwiperCommand {
        IS_SWIPER_HERE,
        GET_KSN,
        GET_FIRMWARE_VERSION,
        GET_BATTERY_VOLTAGE,
        SET_FORMAT_ID,
        ENABLE_SWIPE
    }

    public enum ToneType {
        SWIPE,
        STOP_FSK
    }

    private static final int SAMPLE_RATE = 44100;
    /** Length of one bit of an encoded value. */
    private static final double BIT_SECONDS = 0.005;

    /** A sine tone of the given frequency in kHz, lasting the given seconds. */
    public static byte[] generateTone(double kiloHertz, double seconds) {
        int frames = (int) (seconds * SAMPLE_RATE);
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            byte sample = (byte) (128 + 127 * Math.sin(2 * Math.PI * kiloHertz * 1000 * i / SAMPLE_RATE));
            pcm[2 * i] = sample;
            pcm[2 * i + 1] = sample;
        }
        return pcm;
    }

    /**
     * The wake-up tone (9 kHz) for the given seconds, then the format id's 8 bits, lowest first, as
     * 7 kHz (1) and 5 kHz (0) tones, then the 3 kHz stop tone.
     */
    public static byte[] encodeFormatId(int formatId, double wakeupSeconds) {
        ByteArrayOutputStream signal = new ByteArrayOutputStream();
        signal.write(generateTone(9, wakeupSeconds), 0, (int) (wakeupSeconds * SAMPLE_RATE) * 2);
        for (int bit = 0; bit < 8; bit++) {
            byte[] tone = generateTone((formatId >> bit & 1) == 1 ? 7 : 5, BIT_SECONDS);
            signal.write(tone, 0, tone.length);
        }
        byte[] stop = generateTone(3, 0.1);
        signal.write(stop, 0, stop.length);
        return signal.toByteArray();
    }
}
