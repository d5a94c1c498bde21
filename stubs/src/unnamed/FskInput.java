/*
 * Stand-in for the BBPOS swiper library's FSK input (named in package unnamed as the swiper
 * engine copy names it), which is not served. Only what the engine names: the demodulator's phase.
 */
package unnamed;

public class FskInput {
    public enum Phase {
        IDLE,
        PREAMBLE,
        DATA
    }
}
