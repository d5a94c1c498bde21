/*
 * Declares an empty nested Marker interface that has no members.
 */
package unnamed;

public class ApiTypes {
    interface Marker {
    }
}
