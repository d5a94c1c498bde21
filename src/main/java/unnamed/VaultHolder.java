/*
 * Mutable holder for one completion listener, null until a caller assigns it.
 */
package unnamed;

public class VaultHolder {
    public OnCompleteListener vault;
}
