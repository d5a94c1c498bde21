/*
 * An empty Serializable callback type, generic over a result T and an exception E.
 */
package unnamed

import java.io.Serializable

interface ResultCallback<T, in E : Exception>: Serializable
