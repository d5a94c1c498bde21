/*
 * Saves the view model's transaction and fills the summary from local data instead of fetching a
 * shift.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import retrofit2.Response
import io.reactivex.Observer

class ShiftSummaryViewModel(args: Bundle, app: Application) : CashDrawerDropPayBaseViewModel(args, app) {

    override fun observe(observer: Observer<*>) {
        // Saves transaction, reporting the result to observer.
        CashDrawerApi.saveTransaction(
            transaction,
            observer as Observer<Response<out BaseResponse>>
        )
    }

    /**
     * Sets the summary synchronously and never invokes uiCallback.
     */
    override fun fetchLastShift(uiCallback: (Boolean) -> Unit) {
        shiftSummary.value = buildSummaryText()
    }

}
