/*
 * Accepts or rejects one online order through the order API and reacts to the asynchronous result.
 * The order is read once from the order manager when the view model is built, and both actions act
 * on that same instance. On success the order's local status is updated, the online order poller
 * is told, and finishOrderAction posts a FlagHolder(false) and a refresh event, clears the active
 * order on a background thread and dismisses the dialog. Failures post FlagHolder(false) and an
 * error DialogParams over EventBus. When sequential numbers are enabled, an accept also fetches a
 * ticket number before printing or saving.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Arrays;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActionViewModel extends AndroidViewModel {
    /**
     * Captured in the constructor, so a later change to the manager's active order is not seen by
     * this view model.
     */
    private final OrderDetails orderDetails;
    /**
     * Each rejectOrder or acceptOrder call replaces the callback stored here with a new one.
     */
    private Callback<BaseResponse> rejectCallback;
    private Callback<BaseResponse> acceptCallback;

    public OrderActionViewModel(Application application) {
        super(application);
        orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();
    }

    /**
     * The events are posted before the active order is cleared, and the clearing runs in the
     * background, so listeners may still see the old active order while they handle the refresh.
     */
    private void finishOrderAction(SizedDialogFragment dialog) {
        EventBus.getDefault().post(new FlagHolder(false));
        EventBus.getDefault().post(new OrdersRefreshEvent());
        ThreadUtil.runInBackground(OrderActionViewModel::clearCurrentOrder);
        dialog.dismiss();
    }

    private static void clearCurrentOrder() {
        // The cast to OrderDetails selects which setActiveOrder overload receives the null.
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
    }

    public ArrayList<String> getRejectReasons() {
        // Builds a new list on each call in a fixed order: MissingInformation,
        // NotEnoughProductOnHand, CanNotReachCustomer, Other.
        return new ArrayList<>(Arrays.asList(
                talnorio.getInstance().getString(R.string.MissingInformation),
                talnorio.getInstance().getString(R.string.NotEnoughProductOnHand),
                talnorio.getInstance().getString(R.string.CanNotReachCustomer),
                talnorio.getInstance().getString(R.string.Other)
        ));
    }

    public void acceptOrder(Context context, SizedDialogFragment dialog) {
        acceptOrder(context, false, dialog);
    }

    public void acceptOrderAndPrint(Context context, SizedDialogFragment dialog) {
        acceptOrder(context, true, dialog);
    }

    /**
     * Both public accept variants end here; print decides whether the accepted order is sent to
     * the kitchen.
     */
    public void acceptOrder(final Context context, final boolean print, final SizedDialogFragment dialog) {
        acceptCallback = new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // An unsuccessful HTTP status skips to the FailToAcceptThisOrder dialog below.
                if (response.isSuccessful()) {
                    BaseResponse result = response.body();

                    // Runs for every successful HTTP response, before the body's own OK flag is
                    // checked.
                    talnorio.getInstance().getOnlineOrderPoller().pollNewOrders();

                    if (result.isResponseOK()) {
                        // Stores the ordinal of Accepted, so the stored value depends on where
                        // Accepted sits in the enum's declaration order.
                        orderDetails.setCompletionStatus(OrderDetails.OnlineOrderStatus.Accepted.ordinal());
                        orderDetails.updateOnlineOrderProductsQuantities();
                        talnorio.getInstance().getOnlineOrderPoller().acceptOrder(orderDetails);

                        // A sequential number is fetched only when the merchant setting is on and
                        // the order reports that it should get one; otherwise acceptance completes
                        // directly below.
                        if (talnorio.getInstance().getAppComponent().getMerchantData().isAddSequentialOrderNumber() && orderDetails.shouldSetOrderNumber()) {
                            OrderService.getReceiptSettings(new Callback<TicketResponse>() {
                                @Override
                                public void onResponse(Call<TicketResponse> call, Response<TicketResponse> response) {
                                    if (response.isSuccessful()) {
                                        TicketResponse ticket = response.body();

                                        if (ticket.getTicket() != null) {
                                            // Keeps the last two digits of the ticket: ticket 1234
                                            // becomes order number 34, and ticket 100 becomes 0.
                                            orderDetails.setOrderNumber(ticket.getTicket().intValue() % 100);

                                            if (print) {
                                                // Printing sends the order to the kitchen; without
                                                // printing the order is saved instead, so the new
                                                // number is persisted either way.
                                                talnorio.getInstance().getOrderManager().sendItemsToKitchen(context, orderDetails, null, null, true, false);
                                            } else {
                                                OrderService.saveOrder(orderDetails);
                                            }

                                            // Reached only once a number has been assigned; in the
                                            // error branches the dialog stays open.
                                            finishOrderAction(dialog);
                                        } else {
                                            // A successful response with no ticket is treated the
                                            // same as a failed request.
                                            EventBus.getDefault().post(new FlagHolder(false));
                                            EventBus.getDefault()
                                                    .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToGetSequentialOrderNumber)));
                                        }
                                    } else {
                                        EventBus.getDefault().post(new FlagHolder(false));
                                        EventBus.getDefault()
                                                .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToGetSequentialOrderNumber)));
                                    }
                                }

                                @Override
                                public void onFailure(Call<TicketResponse> call, Throwable t) {
                                    EventBus.getDefault().post(new FlagHolder(false));
                                    EventBus.getDefault()
                                            .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToGetSequentialOrderNumber)));
                                }
                            });
                        } else {
                            // Without a sequential number and without printing, no save is made
                            // here; only the poller's acceptOrder call above records the status.
                            if (print) {
                                talnorio.getInstance().getOrderManager().sendItemsToKitchen(context, orderDetails, null, null, true, false);
                            }
                            finishOrderAction(dialog);
                        }
                    } else {
                        // The server answered but refused the acceptance; the body shows its own
                        // alert.
                        EventBus.getDefault().post(new FlagHolder(false));
                        result.showAlert();
                    }
                } else {
                    EventBus.getDefault().post(new FlagHolder(false));
                    EventBus.getDefault()
                            .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToAcceptThisOrder)));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                EventBus.getDefault()
                        .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToAcceptThisOrder)));
            }
        };

        // Sends the approval request; everything above runs later, when the response or failure
        // arrives.
        OrderApi.approveOrder(orderDetails.getId(), acceptCallback);
    }

    public void rejectOrder(final int reason, final String additionalInfo, final SizedDialogFragment dialog) {
        rejectCallback = new Callback<BaseResponse>() {
            // Copies of the arguments kept in the anonymous callback for use when the response
            // arrives.
            final int rejectReason = reason;
            final String additionalRejectInfo = additionalInfo;
            final SizedDialogFragment rejectDialog = dialog;

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared before the response is inspected, so every response path, including an
                // unsuccessful HTTP status, ends with the flag cleared.
                EventBus.getDefault().post(new FlagHolder(false));
                if (response.isSuccessful()) {
                    BaseResponse result = response.body();

                    talnorio.getInstance().getOnlineOrderPoller().pollNewOrders();

                    if (result.isResponseOK()) {
                        orderDetails.setCompletionStatus(OrderDetails.OnlineOrderStatus.Rejected.ordinal());
                        // The reason is the integer passed by the caller and is stored without
                        // range checking.
                        orderDetails.setRejectReason(rejectReason);
                        orderDetails.setAdditionalRejectInfo(additionalRejectInfo);

                        talnorio.getInstance().getOnlineOrderPoller().rejectOrder(orderDetails);
                        finishOrderAction(rejectDialog);
                    } else {
                        result.showAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                EventBus.getDefault()
                        .post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToRejectThisOrder)));
            }
        };

        // The reason and additional information also go to the server in the request itself, not
        // only into the local order.
        OrderApi.rejectOrder(orderDetails.getId(), reason, additionalInfo, rejectCallback);
    }
}
