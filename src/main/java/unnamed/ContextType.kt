/*
 * Four context kinds as a Serializable enum, so values can be serialized.
 */
package unnamed

import java.io.Serializable

enum class ContextType : Serializable {
    Context,
    Parent,
    Target,
    Other
}
