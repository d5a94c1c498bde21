/*
 * Defines a fingerprint authentication contract with a default clear that empties its store, plus
 * a factory returning an inert implementation. The inert version never calls the listener or the
 * progress callback. Its getStore builds a fresh inert store on every call, so clear has no
 * effect.
 */
package unnamed

import com.talnorio.androidclient.ui.common.BaseActivity

interface FingerprintAuthenticator {
  fun authenticate(activity: BaseActivity, timeout: Long, fingerPrintUpdate: (Int) -> Unit, listener: ResultCallback<String, in AppException>)
  fun cancel()
  fun getStore(): FingerprintStore
  fun clear() {
      getStore().clearAll()
  }

  companion object {
    fun create(): FingerprintAuthenticator = NoOpFingerprintAuthenticator()
  }

  private class NoOpFingerprintAuthenticator : FingerprintAuthenticator {
    override fun getStore(): FingerprintStore = FingerprintStore.create()
    override fun authenticate(activity: BaseActivity, timeout: Long, fingerPrintUpdate: (Int) -> Unit, listener: ResultCallback<String, in AppException>) {
    }

        override fun cancel() {
    }
  }
}
