/*
 * Base view model that owns a lazily created CompositeDisposable; subclasses add subscriptions to
 * it, and all of them are disposed when the model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel(app: Application) : AndroidViewModel(app) {
    private val compositeDisposableLazy = lazy { CompositeDisposable() }

    protected val compositeDisposable: CompositeDisposable
        get() = compositeDisposableLazy.value

    override fun onCleared() {
        with (compositeDisposable) {
            clear()
            dispose()
        }
        super.onCleared()
    }
}
