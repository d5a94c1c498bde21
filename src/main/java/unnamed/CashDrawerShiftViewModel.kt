/*
 * Holds the cash drawer shift that the shift screens show and edit, plus a colored summary line
 * published as LiveData. shiftInfo comes from the argument bundle under "shift_key", or is a fresh
 * CashDrawerShiftInfo. fetchLastShift searches the last day of shift history, takes the first
 * result as the current shift, rebuilds the summary and reports success through a callback on the
 * main thread. observe is an empty hook that subclasses override to submit the shift.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.MutableLiveData
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import retrofit2.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class CashDrawerShiftViewModel(
        private val args: Bundle,
        private val app: Application
) : BaseViewModel(app) {
    /**
     * Mutable: fetchLastShift replaces it, and the close dialog writes the balance and
     * denominations into it.
     */
    var shiftInfo: CashDrawerShiftInfo
    val shiftSummary = MutableLiveData<Spannable>()

    init {
        // Starts as an empty span, so observers never receive null.
        shiftSummary.value = SpannableString("")
        // as? yields null for a missing or differently typed entry, and that falls back to a new
        // empty shift.
        shiftInfo = args.getSerializable("shift_key") as? CashDrawerShiftInfo
                ?: CashDrawerShiftInfo()
    }

    open fun fetchLastShift(uiCallback: ((Boolean) -> Unit)) {
        // Builds a window from this same time yesterday until now.
        val startDate = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
        }.time
        val endDate = Date()

        CashDrawerApi.fetchShiftHistory(startDate, endDate, true, object : Observer<Response<ShiftSearchResponse>> {
            override fun onNext(searchResponse: Response<ShiftSearchResponse>) {
                // Failures are forwarded to onError, which reports false.
                if (!searchResponse.checkResponseOk({ onError(it) })) {
                    return
                }

                // The first search result becomes the current shift
                val firstShift = searchResponse.body()!!.searchResult.firstOrNull()
                // With no result, shiftInfo keeps its previous value and the callback gets false.
                if (firstShift == null) {
                    GlobalScope.launch(Dispatchers.Main) {
                        uiCallback(false)
                    }
                    return
                }
                // Assigned before the main-thread launch, so buildSummaryText inside it reads the
                // new shift.
                shiftInfo = firstShift
                // setValue and the UI callback are dispatched to Dispatchers.Main because
                // LiveData.setValue must run on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    shiftSummary.value = buildSummaryText()
                    uiCallback(true)
                }
            }

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onError(e: Throwable) {
                Logger.debugThrowable(e)
                GlobalScope.launch(Dispatchers.Main) {
                    uiCallback(false)
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * Text is the formatted date string followed by the user name. The prefix is colored light and
     * the name is colored blue. For example, a 30-character prefix and a 5-character name put the
     * light color on 0–30 and the blue on 30–35.
     */
    fun buildSummaryText(): SpannableString {
        val shiftUser = shiftInfo.shiftOpenUser
        val openTime = DateFormats.parseDateTimeQuietly(shiftInfo.shiftOpenedTime)
        val dateStr = "${DateFormats.formatDate(openTime)} @ ${DateFormats.formatTime(openTime)}"
        val baseStr = String.format(app.getString(R.string.cash_drawer_user), dateStr)
        // Split point between the two colored ranges; the name starts exactly here.
        val firstLen = baseStr.length
        val allText = baseStr + shiftUser

        val span = SpannableString(allText)
        span.setSpan(ForegroundColorSpan(talnorioBlue), firstLen, allText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(talnorioLightText), 0, firstLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    // Does nothing here; subclasses submit the shift
    open fun observe(observer: Observer<*>) {
    }
}
