/*
 * Sends the inherited transaction through CashDrawerApi.addTransaction and hands it the observer,
 * cast unchecked to an observer of BaseResponse responses.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class ShiftInfoObserverViewModel(args: Bundle, app: Application) : CashDrawerDropPayBaseViewModel(args, app) {
    override fun observe(observer: Observer<*>) {
        CashDrawerApi.addTransaction(transaction, observer as Observer<Response<out BaseResponse>>)
    }
}
