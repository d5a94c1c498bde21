/*
 * Keeps the working state of an edge-driven decoder over sampled audio, with small helpers that
 * maintain it. The constructor builds and initialises an AudioSampler, allocates 64-slot sample
 * rings and 24-slot peak histories, and seeds ring positions. trackEdgePeak fills the peak
 * histories from the sample ring, and updateThresholds averages them into upperThreshold and
 * lowerThreshold. The range checks test values against bounds held by audioInput. Every field is
 * public, so this state can also change from outside; circular positions wrap at 64, or at 20 for
 * the bit ring.
 */
package unnamed;

public final class SwipeDecoder
{
	
    /**
     * Ring positions below are derived from edgeCount, sampleIndex and bitIndex, which are all
     * still 0 when the constructor starts, so the seeded positions are fixed numbers.
     */
    public SwipeDecoder(StopMode stopmode, int bitRate, int sampleRate, SwiperModel swipermodel, CryptoUtils cryptoUtils[], int flags)
    {
        swiperModel = swipermodel;
        audioInput = new AudioSampler(stopmode, 2000, 44100, null);
        this.flags = flags;
        
        risePeaks = new double[24];
        fallPeaks = new double[24];
        histogram = new int[48];
        lengthBuffer = new int[20];
        audioInput.init();
        edgeCount = 0;
        // sampleIndex is 0 here, so this is ((0-10) % 64 + 64) % 64 = 54, which makes firstSlot
        // below 53.
        sampleIndex = wrapDecrement(sampleIndex, 10);
        lastEventTime = 0;
        lastState = 0;
        edgeState = EdgeState.NO_EDGE;
        bestLength = 99999;
        startTime = 0;
        prevEdgeState = EdgeState.NO_EDGE;
        shortestInterval = 99999;
        pairIndex = 0;
        mode = 2;
        savedMode = 2;
        samples = new double[64];
        intervals = new int[64];
        ring = new double[64];
        smoothed = new double[64];
        ringA = new int[64];
        ringB = new int[64];
        ringC = new int[64];
        ringD = new int[64];
        ringE = new int[64];
        bitsPerSymbol = 7;
        elapsed = 0;
        resetThresholds(true);
        resetCounters();
        // With edgeCount at 0, these are the 11 slots just behind it in a 64-slot ring: slot1 is
        // 63, down to slot11 at 53.
        slot1 = wrapDecrement(edgeCount, 1);
        slot2 = wrapDecrement(edgeCount, 2);
        slot3 = wrapDecrement(edgeCount, 3);
        slot4 = wrapDecrement(edgeCount, 4);
        slot5 = wrapDecrement(edgeCount, 5);
        slot6 = wrapDecrement(edgeCount, 6);
        slot7 = wrapDecrement(edgeCount, 7);
        slot8 = wrapDecrement(edgeCount, 8);
        slot9 = wrapDecrement(edgeCount, 9);
        slot10 = wrapDecrement(edgeCount, 10);
        slot11 = wrapDecrement(edgeCount, 11);
        firstSlot = wrapDecrement(sampleIndex, 1);
        edgeCounter = 0;
        pulseCounter = 0;
        symbolCounter = 0;
        bitsLeft = 8;
        currentByte = 0;
        byteCount = 0;
        startStamp = 0;
        endStamp = 0;
        // four consecutive positions in the 20-slot bit ring
        bitSlot0 = bitIndex;
        // bitIndex is 0 here, giving positions 0, 1, 2 and 3; the wrap checks come into play only
        // when bitIndex is 17 or more, for example 17 gives 17, 18, 19, 0.
        bitSlot1 = bitSlot0 + 1;
        if (bitSlot1 >= 20)
        {
            bitSlot1 = 0;
        }
        bitSlot2 = bitSlot1 + 1;
        if (bitSlot2 >= 20)
        {
            bitSlot2 = 0;
        }
        bitSlot3 = bitSlot2 + 1;
        if (bitSlot3 >= 20)
        {
            bitSlot3 = 0;
        }
        pendingBits = 0;
    }

    /**
     * Restores the fixed ±300 thresholds and restarts both peak write positions at 0. Passing
     * false keeps the old peak values, which updateThresholds will still average.
     */
    public final void resetThresholds(boolean clearPeaks)
    {
        upperThreshold = 300;
        lowerThreshold = -300;
        riseIndex = 0;
        fallIndex = 0;
        if(clearPeaks)
        {
            risePeaks = new double[24];
            fallPeaks = new double[24];
        }
    }

    public final boolean isDataReady()
    {
        return audioInput.dataReady;
    }

    /**
     * Uses a fixed ±300 for the NexusOneWithOldSwiper model, LENGTH stop mode or flag bit 8.
     * Otherwise each threshold is the mean of its 24 peaks, each truncated to int, halved, or
     * quartered when flag bit 4 is set. Unfilled slots count as 0, so six rise peaks of 1000 give
     * 6000/24 = 250, then 125.
     */
    public final void updateThresholds()
    {
        if(swiperModel == SwiperModel.NexusOneWithOldSwiper || audioInput.stopMode == StopMode.LENGTH || (flags & 8) == 8)
        {
            upperThreshold = 300;
            lowerThreshold = -300;
            return;
        }
        upperThreshold = 0;
        lowerThreshold = 0;
        for(int i = 0; i < 24; i++)
        {
            upperThreshold += (int)risePeaks[i];
            lowerThreshold += (int)fallPeaks[i];
        }

        if((flags & 4) == 4)
        {
            upperThreshold = (upperThreshold / 24) / 4;
            lowerThreshold = (lowerThreshold / 24) / 4;
            return;
        } else
        {
            upperThreshold = (upperThreshold / 24) / 2;
            lowerThreshold = (lowerThreshold / 24) / 2;
            return;
        }
    }

    /**
     * Clears the histogram and sample statistics; thresholds and peak histories are left
     * untouched.
     */
    public final void resetCounters()
    {
        histogram = new int[48];
        sampleCount = 0;
        zeroRun = 0;
        meanEnergy = 0.0D;
    }

    /**
     * On RAISING, stores the lowest of the last samplesPerBit ring values in fallPeaks; on
     * FALLING, stores the highest in risePeaks, each into a 24-slot circular history. If
     * samplesPerBit is below 1 the loop never runs, and the starting sentinel is stored. The
     * method is skipped for the model and stop mode that fix the thresholds; otherwise
     * trackedEdges counts every call, NO_EDGE included.
     */
    public final void trackEdgePeak()
    {
        if(swiperModel == SwiperModel.NexusOneWithOldSwiper || audioInput.stopMode == StopMode.LENGTH)
        {
            return;
        }
        if(edgeState == EdgeState.RAISING)
        {
            // lowest sample over the last bit period, walking the ring backwards
            double min = 32767D;
            int i = sampleIndex;
            for(int j = 0; j < (int)audioInput.samplesPerBit; j++)
            {
                if(ring[i] < min)
                {
                    min = ring[i];
                }
                if(--i < 0)
                {
                    i = 63;
                }
            }

            fallPeaks[fallIndex] = min;
            fallIndex++;
            if(fallIndex >= 24)
            {
                fallIndex = 0;
            }
        } else
        if(edgeState == EdgeState.FALLING)
        {
            // highest sample over the last bit period, walking the ring backwards
            double max = -32768D;
            int k = sampleIndex;
            for(int j = 0; j < (int)audioInput.samplesPerBit; j++)
            {
                if(ring[k] > max)
                {
                    max = ring[k];
                }
                if(--k < 0)
                {
                    k = 63;
                }
            }

            risePeaks[riseIndex] = max;
            riseIndex++;
            if(riseIndex >= 24)
            {
                riseIndex = 0;
            }
        }
        trackedEdges++;
    }

    public final boolean isInPrimaryRange(double value)
    {
        return value >= audioInput.primaryMin && value <= audioInput.primaryMax;
    }

    /**
     * Subtracts j and folds the result into 0..63. The +64 and second % are needed because Java's
     * % keeps the sign: (3, 5) gives -2 % 64 = -2, then 62.
     */
    public static int wrapDecrement(int i, int j)
    {
        i -= j;
        return ((i % 64) + 64) % 64;
    }

    /**
     * Copies the first audioInput.dataLength bytes and only then clears both flags, so isDataReady
     * returns false afterwards. dataLength must not exceed the length of audioInput.data.
     */
    public final byte[] readBuffer()
    {
        byte buffer[] = new byte[audioInput.dataLength];
        System.arraycopy(audioInput.data, 0, buffer, 0, buffer.length);
        audioInput.dataPending = false;
        audioInput.dataReady = false;
        return buffer;
    }

    /**
     * min and max are given in bit periods and scaled by samplesPerBit: with samplesPerBit 20, min
     * 0.5 and max 1.5 accept 10 through 30 inclusive.
     */
    public final boolean isInRange(double value, double min, double max)
    {
        return value >= (min * audioInput.samplesPerBit) && value <= (audioInput.samplesPerBit * max);
    }

    /**
     * Both bounds are inclusive and share primaryMax, so a value exactly at primaryMax also passes
     * isInPrimaryRange.
     */
    public final boolean isInSecondaryRange(double value)
    {
        return value >= audioInput.primaryMax && value <= audioInput.secondaryMax;
    }

    public final boolean isInTertiaryRange(double value)
    {
        return value >= audioInput.tertiaryMin && value <= audioInput.tertiaryMax;
    }

    /**
     * Argument 0 reapplies savedMode and advances bitIndex by two; argument 1 toggles savedMode,
     * applies it and advances by one. Any other argument changes nothing. bitIndex wraps at 20, so
     * 19 advanced twice becomes 1.
     */
    public final void setMode(int i)
    {
        if(i == 0)
        {
            mode = savedMode;
            audioInput.setPolarity(mode);
            bitIndex++;
            if(bitIndex >= 20)
            {
                bitIndex = 0;
            }
            bitIndex++;
            if(bitIndex >= 20)
            {
                bitIndex = 0;
            }
            return;
        }
        if(i == 1)
        {
            // swap polarity 0 <-> 1, anything else becomes 2
            savedMode = (byte)(savedMode != 0 ? savedMode != 1 ? 2 : 0 : 1);
            // Starting from the constructor's value 2 the toggle leaves 2, so it alternates only
            // once savedMode holds 0 or 1.
            mode = savedMode;
            audioInput.setPolarity(mode);
            savedMode = mode;
            bitIndex++;
            if(bitIndex >= 20)
            {
                bitIndex = 0;
            }
        }
    }

    /**
     * Advances a circular index, for example nextIndex(63, 64) returns 0.
     */
    public static int nextIndex(int index, int bufferLength)
    {
        index++;
        if(index >= bufferLength)
        {
            return 0;
        } else
        {
            return index;
        }
    }

    public int tickCount;
    /**
     * Position in the 20-slot bit ring, moved by setMode and copied into bitSlot0 by the
     * constructor.
     */
    public int bitIndex;
    public int zeroRun;
    public double meanEnergy;
    public int upperThreshold;
    public int lowerThreshold;
    /**
     * Next write slots in risePeaks and fallPeaks, kept within 0..23.
     */
    public int riseIndex;
    public int fallIndex;
    public int sampleCount;
    public int edgeCount = 0;
    public SwiperModel swiperModel;
    public AudioSampler audioInput;
    public int flags;
    public double risePeaks[];
    public double fallPeaks[];
    public int histogram[];
    public int lengthBuffer[];
    /**
     * Position in the 64-slot ring from which trackEdgePeak walks backwards.
     */
    public int sampleIndex;
    public long lastEventTime;
    public int lastState;
    public EdgeState edgeState;
    public int bestLength;
    public long startTime;
    public EdgeState prevEdgeState;
    public int shortestInterval;
    public int pairIndex;
    /**
     * Polarity passed to audioInput.setPolarity, one of 0, 1 or 2; savedMode is the value
     * setMode(0) reapplies.
     */
    public byte mode;
    public byte savedMode;
    public double samples[];
    public int intervals[];
    public double ring[];
    public double smoothed[];
    public int ringA[];
    public int ringB[];
    public int ringC[];
    public int ringD[];
    public int ringE[];
    public int bitsPerSymbol;
    public long elapsed;
    public int slot1;
    public int slot2;
    public int slot3;
    public int slot4;
    public int slot5;
    public int slot6;
    public int slot7;
    public int slot8;
    public int slot9;
    public int slot10;
    public int slot11;
    public int firstSlot;
    public int edgeCounter;
    public int pulseCounter;
    public int symbolCounter;
    public int bitsLeft;
    public int currentByte;
    public int byteCount;
    public long startStamp;
    public long endStamp;
    public int bitSlot0;
    public int bitSlot1;
    public int bitSlot2;
    public int bitSlot3;
    public int pendingBits;
    // State the engine (SwiperAudioEngine) keeps here: filter and slope-peak holds, the last slope
    // peak, quick sync, the four bit-ring positions it reads, and the peaks tracked so far.
    public int filterHoldCount;
    public int peakHold;
    public long peakAge;
    public int lastPeak;
    public int lastPeakIndex;
    public long lastPeakTime;
    public int quickSyncState;
    public int quickSyncCount;
    public int idx0;
    public int idx1;
    public int idx2;
    public int idx3;
    public int bufferedCount;
    public int trackedEdges;

    /**
     * NexusOneWithOldSwiper, like StopMode.LENGTH, disables peak tracking and the averaged
     * thresholds.
     */
    public static enum SwiperModel
    {
        NORMAL, MOTOROLA, NexusOneWithOldSwiper, DiffNew2K, DiffNew4K;
    }

    public static enum StopMode
    {
        SILENCE, LENGTH;
    }

    /**
     * In trackEdgePeak, RAISING records into fallPeaks and FALLING records into risePeaks.
     */
    public static enum EdgeState
    {
        NO_EDGE, RAISING, FALLING;
    }
}
