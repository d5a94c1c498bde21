/*
 * Opens a shift by sending only shiftInfo.shiftOpeningBalance to CashDrawerApi.openShift, with the
 * observer cast unchecked to an observer of BaseResponse responses.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class ShiftOpeningBalanceViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {
    override fun observe(observer: Observer<*>) {
        CashDrawerApi.openShift(shiftInfo.shiftOpeningBalance, observer as Observer<Response<BaseResponse>>)
    }
}
