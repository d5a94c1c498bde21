/*
 * Stand-in for the BBPOS swiper library's reader configuration (named in package unnamed as the
 * swiper engine copy names it), which is not served. Only the fields SwiperAudioEngine reads.
 */
package unnamed;

public class ReaderConfig {
    /** Added to the music stream's maximum volume while a command runs. */
    public int volumeOffset;
    public boolean highSpeed;
    public SwipeDecoder.SwiperModel swiperModel = SwipeDecoder.SwiperModel.NORMAL;
    /** Decoder flags handed to SwipeDecoder. */
    public int mode;
}
