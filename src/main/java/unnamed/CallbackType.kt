package unnamed

import java.io.Serializable

/**
 * Which host receives a fragment's results: its context (the activity), its target fragment or its
 * parent fragment. Passed to the fragment in its arguments.
 */
enum class CallbackType : Serializable {
    Context,
    Target,
    Parent
}
