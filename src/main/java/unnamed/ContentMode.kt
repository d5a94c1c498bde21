/*
 * Two content modes; init in ReceiptRenderer always selects Plain.
 */
package unnamed

enum class ContentMode { Plain, Email }
