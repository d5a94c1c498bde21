package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response

class ShiftBalanceViewModel(args: Bundle, app: Application) : CashDrawerShiftViewModel(args, app) {

    override fun observe(observer: Observer2<*>) {
        // Saves the whole shiftInfo, reporting the result to observer.
        CashDrawerApi.saveShift(
            shiftInfo,
            observer as Observer2<Response<ShiftCloseResponse>>
        )
    }

}
