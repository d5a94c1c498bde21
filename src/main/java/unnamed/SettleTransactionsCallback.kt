/*
 * Turns a gateway payments report into a settle-all SettlementRequest holding the paymentInfoId of
 * each result, then queues it through PaymentSender.queueSettleAllReceipt. A failure is only
 * logged and a missing body ends the call with nothing queued.
 */
package unnamed

import java.math.BigDecimal
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Queues a settle-all record marking every reported payment as settled
class SettleTransactionsCallback : Callback<PaymentsReportResponse> {
    override fun onFailure(call: Call<PaymentsReportResponse>?, e: Throwable?) {
        Logger.debug("settleTransactionsCallback failure: ${e?.message}")
    }

    override fun onResponse(call: Call<PaymentsReportResponse>?, response: Response<PaymentsReportResponse>?) {
        Logger.debug("settleTransactionsCallback response")
        val body = response?.body() ?: return
        val paymentIds = body.searchResult.results.map {
            it.paymentInfoId
        }
        val settleAll = SettlementRequest()
        val paymentsToSettleAll = PaymentsToSettle()
        paymentsToSettleAll.paymentsToBeSettled = ArrayList(paymentIds)
        settleAll.setSettleAllRequest(paymentsToSettleAll)
        val resp = SettlementSummary()
        resp.setStatus("SUCCESS")
        resp.totalSettlementAmount = BigDecimal.ZERO
        // The summary counts the collected ids: a report with 3 results gives noOfTxnsSettled 3,
        // while the total amount stays zero.
        resp.noOfTxnsSettled = paymentIds.size
        settleAll.setPaymentResponse(resp)
        PaymentSender.queueSettleAllReceipt(settleAll)
    }
}
