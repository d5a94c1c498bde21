/*
 * Closes the shift by sending only shiftInfo's closing balance to CashDrawerApi.closeShift and
 * passes the response to the given observer.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class CloseShiftViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {

    override fun observe(observer: Observer<*>) {
        CashDrawerApi.closeShift(
            shiftInfo.shiftClosingBalance,
            observer as Observer<Response<ShiftCloseResponse>>
        )
    }

}
