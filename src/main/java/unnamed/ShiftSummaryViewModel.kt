package unnamed

import android.app.Application
import android.os.Bundle

class ShiftSummaryViewModel(args: Bundle, app: Application) : ShiftSummaryBaseViewModel(args, app) {

    override fun observe(observer: Observer2<*>) {
        // Saves transaction2, reporting the result to observer.
        CashDrawerApi.saveTransaction(
            transaction2,
            observer
        )
    }

    /**
     * The summary is set directly from buildSummaryText; uiCallback is never called.
     */
    override fun fetchLastShift(uiCallback: (Boolean) -> Unit) {
        shiftSummary.value = buildSummaryText()
    }

}
