/*
 * Wraps a MutableLiveData so subclasses can hook each assignment: setting value goes through
 * dispatchValue, which subclasses may override, and observers register through main-thread
 * pass-throughs.
 */
package unnamed

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Wrapper class around [LiveData].
 */
abstract class ObservableValue<T> {
    protected val liveData = MutableLiveData<T>()
    var value: T?
        get() = liveData.value
        set(value) = dispatchValue(value)

    private var previousValue: T? = null

    /**
     * Assigns the LiveData value directly, so it must be called on the main thread; overrides
     * should call super to publish the value.
     */
    protected open fun dispatchValue(value: T?) {
        previousValue = liveData.value
        liveData.value = value
    }

    /**
     * See [LiveData.observeForever]
     */
    @MainThread
    fun observeForever(observer: Observer<T>) = liveData.observeForever(observer)

    /**
     * See [LiveData.removeObserver]
     */
    @MainThread
    fun removeObserver(observer: Observer<T>) = liveData.removeObserver(observer)

    /**
     * See [LiveData.observe]
     */
    @MainThread
    fun observe(owner: LifecycleOwner, observer: Observer<T>) = liveData.observe(owner, observer)
}
