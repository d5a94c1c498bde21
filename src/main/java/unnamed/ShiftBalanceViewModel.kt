/*
 * Saves the whole shiftInfo through CashDrawerApi.saveShift, whereas the close model sends only
 * the balance, and passes the response to the observer.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class ShiftBalanceViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {

    override fun observe(observer: Observer<*>) {
        CashDrawerApi.saveShift(
            shiftInfo,
            observer as Observer<Response<ShiftCloseResponse>>
        )
    }

}
