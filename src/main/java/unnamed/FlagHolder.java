/*
 * Carries one immutable boolean, set once in the constructor.
 */
package unnamed;

public class FlagHolder {
    public final boolean value;

    public FlagHolder(boolean value) {
        this.value = value;
    }
}
