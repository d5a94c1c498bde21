/*
 * Stand-in for the BBPOS swiper library's audio input stage (named in package unnamed as the
 * swiper engine copy names it), which is not served. Only what SwipeDecoder and SwiperAudioEngine
 * use: the length windows of a half period, a period and two periods of the bit rate (in samples),
 * the demodulator's phase, and the buffer that the decoded bits (setPolarity: 0 or 1, lowest bit
 * first) are packed into; a message is ready once the data phase ends.
 */
package unnamed;

public class AudioSampler {
    public final SwipeDecoder.StopMode stopMode;
    public final double samplesPerBit;
    public final double primaryMin;
    public final double primaryMax;
    public final double secondaryMax;
    public final double tertiaryMin;
    public final double tertiaryMax;
    public FskInput.Phase phase = FskInput.Phase.IDLE;
    public byte[] data = new byte[1024];
    public int dataLength;
    public boolean dataPending;
    public boolean dataReady;

    private final int bitRate;
    private int currentByte;
    private int bitCount;

    public AudioSampler(SwipeDecoder.StopMode stopMode, int bitRate, int sampleRate, byte[] unused) {
        this.stopMode = stopMode;
        this.bitRate = bitRate;
        samplesPerBit = (double) sampleRate / bitRate;
        primaryMin = samplesPerBit * 0.3;
        primaryMax = samplesPerBit * 0.7;
        secondaryMax = samplesPerBit * 1.3;
        tertiaryMin = samplesPerBit * 1.7;
        tertiaryMax = samplesPerBit * 2.3;
    }

    public void init() {
        phase = FskInput.Phase.IDLE;
        dataLength = 0;
        dataPending = false;
        dataReady = false;
        currentByte = 0;
        bitCount = 0;
    }

    public FskInput.Phase getPhase() {
        return phase;
    }

    /** Leaving the data phase with bytes in the buffer makes them a message. */
    public void setPhase(FskInput.Phase phase) {
        if (this.phase == FskInput.Phase.DATA && phase != FskInput.Phase.DATA && dataLength > 0) {
            dataReady = true;
        }
        if (phase == FskInput.Phase.DATA && this.phase != FskInput.Phase.DATA) {
            currentByte = 0;
            bitCount = 0;
            if (!dataPending) dataLength = 0;
        }
        this.phase = phase;
    }

    /** One decoded bit in the data phase; other values (2) carry no bit. */
    public void setPolarity(byte bit) {
        if (phase != FskInput.Phase.DATA || bit > 1 || bit < 0) return;
        currentByte |= bit << bitCount;
        if (++bitCount == 8) {
            if (dataLength < data.length) data[dataLength++] = (byte) currentByte;
            dataPending = true;
            currentByte = 0;
            bitCount = 0;
        }
    }

    public boolean hasData() {
        return dataReady && dataLength > 0;
    }

    /** The bit rate in Hz. */
    public int getFrequency() {
        return bitRate;
    }

    public double getBitPeriod() {
        return samplesPerBit;
    }

    public double getMinPairLength() {
        return samplesPerBit * 0.7;
    }

    public double getMaxPairLength() {
        return samplesPerBit * 1.3;
    }

    public double getMinMeanPeriod() {
        return primaryMin;
    }

    public double getMaxMeanPeriod() {
        return primaryMax;
    }

    /** A gap of this many samples without a reversal ends a message. */
    public int getMaxIdleSamples() {
        return (int) (samplesPerBit * 4);
    }
}
