/*
 * Saves the inherited shiftInfo with CashDrawerApi.saveShift and hands it the observer, cast
 * unchecked to an observer of ShiftCloseResponse responses.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class ShiftInfoViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {
    override fun observe(observer: Observer<*>) {
        CashDrawerApi.saveShift(shiftInfo, observer as Observer<Response<ShiftCloseResponse>>)
    }
}
