/*
 * Store contract whose factory yields an implementation where clearAll does nothing.
 */
package unnamed

interface FingerprintStore {
  fun clearAll()

  companion object {
    fun create(): FingerprintStore = NoOpFingerprintStore()
  }

  private class NoOpFingerprintStore : FingerprintStore {
    override fun clearAll() {
    }
  }
}
