/*
 * Holds the cash-drawer transaction being edited and submits it. transaction is read lazily from
 * the arguments, or created empty when none was passed. submitTransaction writes the entered
 * values into it, subscribes through observe and reports one success flag to the caller's
 * callback. compositeDisposable collects the subscription.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo
import java.math.BigDecimal
import retrofit2.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class CashDrawerDropPayBaseViewModel(args: Bundle, app: Application) :
        CashDrawerShiftViewModel(args, app) {
    /**
     * The same instance is changed by submitTransaction and read back by the fragment when it
     * posts its event.
     */
    val transaction: CashDrawerTransactionInfo by lazy {
        args["transaction_key"] as? CashDrawerTransactionInfo ?: CashDrawerTransactionInfo()
    }

    fun submitTransaction(currentAmount: BigDecimal,
                          type: CashDrawerTransactionInfo.Type,
                          notes: String,
                          uiBlock: (Boolean) -> Unit) {
        // The fields are set before observe subscribes, so the transaction already holds the new
        // values when a result arrives.
        transaction.run {
            amount = currentAmount
            transactionNotes = notes
            transactionType = type
        }

        observe(object : Observer<Response<BaseResponse>> {
            override fun onSubscribe(d: Disposable) {
                // Tracks this subscription with the others held so far
                compositeDisposable.add(d)
            }

            override fun onComplete() {}

            override fun onNext(t: Response<BaseResponse>) {
                // onNext reports whether the response was accepted and onError reports failure. The
                // fragment's callback dismisses in both cases.
                uiBlock(t.isSuccessful && t.body()?.isResponseOK() == true)
            }

            override fun onError(e: Throwable) {
                // A thrown error is reported the same way as a rejected response: false.
                uiBlock(false)
            }
        })
    }
}
