package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response

class ShiftOpeningBalanceViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {
    override fun observe(observer: Observer2<*>) {
        // Only the shift's opening balance is sent when opening a shift.
        CashDrawerApi.openShift(shiftInfo.shiftOpeningBalance, observer as Observer2<Response<BaseResponse>>)
    }
}
