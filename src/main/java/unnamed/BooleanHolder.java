/*
 * Carries one immutable boolean, fixed when the holder is constructed.
 */
package unnamed;

public class BooleanHolder {
    public final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
