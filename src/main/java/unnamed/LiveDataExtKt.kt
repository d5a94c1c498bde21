/*
 * Sets the value at once on the main thread, and otherwise posts it there.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.postValueSync(newValue: T) {
    if (Looper.getMainLooper().thread.id == Thread.currentThread().id) value = newValue else postValue(newValue)
}
