/*
 * Keeps the terminal's view of online orders. It polls a summary of online order counts, posts bus
 * events when counts arrive, holds one order list per status, and rings an alert until the user
 * dismisses a dialog. pollNewOrders sends a request only when a new-orders alert setting is
 * active. The shared callback stores the counts and posts NewOnlineOrdersEvent, plus
 * NewOnlineOrdersAlertEvent when orders are pending. showNewOrderAlert sets the volatile alerting
 * flag and starts a ring loop on a background thread; dismissing the dialog or calling setEnabled
 * clears the flag, which ends the loop. acceptOrder and rejectOrder move orders between status
 * lists, then re-sort and rebuild the All list for the current status filter.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineOrderPoller {
    /**
     * Handles every summary request made by pollNewOrders, so the stored counts come from
     * whichever reply arrived last.
     */
    private final Callback<SummaryResponse> onlineOrdersCallback = new Callback<SummaryResponse>() {
        @Override
        public void onResponse(Call<SummaryResponse> call, Response<SummaryResponse> response) {
            // Only an HTTP success is read further; its body must then pass isResponseOK, and a
            // negative reply shows the server's alert before it counts as a failure.
            if (response.isSuccessful()) {
                SummaryResponse summaryResponse = response.body();
                if (summaryResponse.isResponseOK()) {
                    failureCount = 0;
                    // Both counts are overwritten, not added to, so each good reply replaces the
                    // previous totals.
                    onlineOrderCount = summaryResponse.getCount();
                    pendingOrderCount = summaryResponse.getNewCount();
                    // The update event is posted on every good reply, even with zero new orders;
                    // the alert event follows only when at least one order is new.
                    EventBus.getDefault().post(new NewOnlineOrdersEvent());
                    if (pendingOrderCount > 0) {
                        EventBus.getDefault().post(new NewOnlineOrdersAlertEvent());
                    }
                } else {
                    summaryResponse.showAlert();
                    onPollFailed();
                }
            } else {
                onPollFailed();
            }
        }

        // Network or conversion errors land here and are counted the same way as a bad reply.
        @Override
        public void onFailure(Call<SummaryResponse> call, Throwable t) {
            onPollFailed();
        }
    };
    /**
     * Indexed by OnlineOrderStatus ordinal, one list per status; the All slot holds no orders of
     * its own and is refilled from the other slots by rebuildAllOrders.
     */
    private final ArrayList<ArrayList<OrderDetails>> ordersByStatus;
    /**
     * Time the last alert dialog was shown; it stays null until then and is sent with each summary
     * request.
     */
    private Date alertTime;
    /**
     * Consecutive poll failures, kept between 0 and 4 by onPollFailed and reset to 0 by any good
     * reply.
     */
    private int failureCount;
    private int onlineOrderCount;
    private int pendingOrderCount;
    private boolean enabled;
    /**
     * Volatile because ringLoop reads it on the thread ThreadUtil runs it on, while
     * showNewOrderAlert, onAlertDismissed and setEnabled write it.
     */
    private volatile boolean alerting;
    private Ringtone ringtone;

    public OnlineOrderPoller() {
        // Sized to the number of statuses and given one empty list per status, so
        // get(status.ordinal()) is valid for every status from the start.
        this.ordersByStatus = new ArrayList(OrderDetails.OnlineOrderStatus.values().length);

        for(int i = 0; i < OrderDetails.OnlineOrderStatus.values().length; ++i) {
            this.ordersByStatus.add(new ArrayList());
        }

        this.failureCount = 0;
        this.onlineOrderCount = 0;
        this.pendingOrderCount = 0;
        this.alertTime = null;
        this.enabled = false;
        this.alerting = false;
    }

    public int getOnlineOrderCount() {
        return this.onlineOrderCount;
    }

    public int getNewOnlineOrdersCount() {
        return this.pendingOrderCount;
    }

    public void setEnabled(boolean enabled) {
        // Clearing alerting here also ends a ring loop in progress at its next check, whether
        // polling is being turned on or off.
        this.enabled = enabled;
        this.alerting = false;
        EventBus.getDefault().post(new OnlineOrderPollStartEvent());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ArrayList<ArrayList<OrderDetails>> getOrdersByStatus() {
        return this.ordersByStatus;
    }

    private boolean isOnlineOrderingActive() {
        // Store info is null-checked first, so before merchant data is loaded this reports false
        // instead of reading the settings.
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo() != null && talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().isOnlineOrderEnabled();
    }

    public boolean isOnlineOrderingFeatureEnabled() {
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo() != null && talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("ONLINE_ORDERING");
    }

    public boolean hasNewOrdersAlert() {
        // Any alert setting whose enum ordinal is above None's counts as on; isAlertSoundEnabled
        // narrows this to AlertSound alone.
        return this.isOnlineOrderingActive() && talnorio.getInstance().getAppComponent().getMerchantData().getNewOrdersAlert().ordinal() > MerchantData.NewOrdersAlert.None.ordinal();
    }

    private boolean isAlertSoundEnabled() {
        return this.isOnlineOrderingActive() && talnorio.getInstance().getAppComponent().getMerchantData().getNewOrdersAlert() == MerchantData.NewOrdersAlert.AlertSound;
    }

    /**
     * Sorts every status list, the All slot included, by estimated ready time with the latest
     * first. It then rebuilds All, which replaces that slot's order with the compareOrders order.
     */
    public void sortOrders() {

        Comparator<OrderDetails> estimatedReadyTimeComparator = (b1, b2) -> compareByReadyTime(b1, b2);

        for (ArrayList<OrderDetails> sestimatedReadyTime : this.ordersByStatus) {
            Collections.sort(sestimatedReadyTime, estimatedReadyTimeComparator);
        }

        this.rebuildAllOrders();
    }

    /**
     * Compares the second order's time against the first, which gives a descending order: ready
     * times 10:00 and 11:00 sort as 11:00, then 10:00.
     */
    private static int compareByReadyTime(OrderDetails orderDetails1, OrderDetails orderDetails2) {

        Date date = DateFormats.parseDateTimeQuietly(orderDetails2.getEstimatedReadyTime());

        int orderResult = date.compareTo(DateFormats.parseDateTimeQuietly(orderDetails1.getEstimatedReadyTime()));

        return orderResult;
    }

    /**
     * All is cleared and refilled on each call, so it never holds an order twice. AllOpen merges
     * New, Accepted and Ready, each other listed filter copies one status list, and a filter with
     * no case here leaves All empty.
     */
    public void rebuildAllOrders() {
        this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).clear();
        switch(talnorio.getInstance().getOrderManager().getStatusFilter()) {
        case AllOpen:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.New.ordinal()));
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Accepted.ordinal()));
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Ready.ordinal()));
            break;
        case New:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.New.ordinal()));
            break;
        case Accepted:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Accepted.ordinal()));
            break;
        case Ready:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Ready.ordinal()));
            break;
        case Completed:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Completed.ordinal()));
            break;
        case Rejected:
            this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()).addAll(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Rejected.ordinal()));
        }

        // The order manager receives the merged list already in compareOrders order before it
        // groups by date.
        Collections.sort(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()), (b1, b2) -> compareOrders(b1, b2));

        talnorio.getInstance().getOrderManager().groupOrdersByDate(this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.All.ordinal()), OrderManager.OrderTab.Online);
    }

    /**
     * Ranks New orders above all others, newest creation time first. Among the rest, curbside
     * orders with an arrival time come first, latest arrival first, and the remainder follow by
     * newest creation time. Example: a New order created at 09:00 sorts before an Accepted
     * curbside order that arrived at 12:00.
     */
    private static int compareOrders(OrderDetails orderDetails1, OrderDetails orderDetails2) {

        boolean isNewOrder = orderDetails1.getCompletionStatus() == OrderDetails.OnlineOrderStatus.New.ordinal();
        boolean isb2NewOrder = orderDetails2.getCompletionStatus() == OrderDetails.OnlineOrderStatus.New.ordinal();
        if (isNewOrder && !isb2NewOrder) {
            return -1;
        } else if (isb2NewOrder && !isNewOrder) {
            return 1;
        } else {
            if (isNewOrder) {
                return DateFormats.parseDateTimeQuietly(orderDetails2.getOrderCreationTime()).compareTo(DateFormats.parseDateTimeQuietly(orderDetails1.getOrderCreationTime()));
            }
            // An order only counts as curbside here once its arrival time is set; a curbside order
            // without one sorts with ordinary orders.
            boolean isCurbside = orderDetails1.isCurbsideOrder() && orderDetails1.getArrivalTime() != null;
            boolean isb2Curbside = orderDetails2.isCurbsideOrder() && orderDetails2.getArrivalTime() != null;
            if (isCurbside && !isb2Curbside) {
                return -1;
            } else if (isb2Curbside && !isCurbside) {
                return 1;
            } else {
                if (isCurbside) {
                    return DateFormats.parseDateTimeQuietly(orderDetails2.getArrivalTime()).compareTo(DateFormats.parseDateTimeQuietly(orderDetails1.getArrivalTime()));
                }
                return DateFormats.parseDateTimeQuietly(orderDetails2.getOrderCreationTime()).compareTo(DateFormats.parseDateTimeQuietly(orderDetails1.getOrderCreationTime()));
            }
        }
    }

    /**
     * Moves the order from New to the head of Rejected. Removal uses equals, so an order not found
     * in New is still added. The sortOrders call then places it by ready time, whatever the head
     * insert did.
     */
    public void rejectOrder(OrderDetails orderDetails) {
        this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.New.ordinal()).remove(orderDetails);
        this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Rejected.ordinal()).add(0, orderDetails);
        this.sortOrders();
    }

    /**
     * Same move into Accepted; the sortOrders call rebuilds All so the filtered list shows the
     * change.
     */
    public void acceptOrder(OrderDetails orderDetails) {
        this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.New.ordinal()).remove(orderDetails);
        this.ordersByStatus.get(OrderDetails.OnlineOrderStatus.Accepted.ordinal()).add(0, orderDetails);
        this.sortOrders();
    }

    private void onPollFailed() {
        Logger.debug("fail to poll new online orders");
        ++this.failureCount;
        // The counter never passes 4: a fifth straight failure resets it to 0, so it runs 1, 2, 3,
        // 4, 0 and round again.
        if (this.failureCount > 4) {
            this.failureCount = 0;
        }

    }

    public void pollNewOrders() {
        // Nothing is requested while online ordering is inactive or the alert setting is None, so
        // the counts keep their last values.
        if (this.hasNewOrdersAlert()) {
            OrderApi.getSummary(this.alertTime, this.onlineOrdersCallback);
        }

    }

    public void showNewOrderAlert(BaseActivity activity) {
        // Three gates apply: sound alerts on, a pending count above zero from the last good poll,
        // and no alert already showing. The flag is set before the dialog appears, so repeat calls
        // while it is open do nothing.
        if (this.isAlertSoundEnabled() && this.pendingOrderCount > 0 && !this.alerting) {
            this.alerting = true;
            this.alertTime = new Date();
            OnlineOrderPoller poller = this;
            activity.showAlertWithPositive(activity.getString(R.string.OnlineOrders), activity.getString(R.string.NewOnlineOrdersMsg), new DialogButton(activity.getString(R.string.OK), (dialog, which) -> {
                poller.onAlertDismissed(dialog, which);
            }));
            // The ringing is scheduled after the dialog is requested and begins 500 ms later on
            // the single background thread.
            this.startRinging();
        }
    }

    private void onAlertDismissed(DialogInterface dialog, int which) {
        this.alerting = false;
        this.stopRinging();
    }

    private Ringtone getRingtone() {
        // Resolved once and cached. If the lookup throws, the error is logged, the field stays
        // null and the next call tries again.
        if (this.ringtone == null) {
            try {
                Uri alert = RingtoneManager.getActualDefaultRingtoneUri(talnorio.getInstance(), 2);
                this.ringtone = RingtoneManager.getRingtone(talnorio.getInstance(), alert);
            } catch (Exception e) {
                Logger.debugThrowable(e);
            }
        }

        return this.ringtone;
    }

    private void startRinging() {
        OnlineOrderPoller poller = this;

        ThreadUtil.runDelayedOnSingleThread(() -> poller.ringLoop(), 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the background thread and calls play() again and again while alerting is true. The
     * flag is checked before each call, so clearing it stops the loop after at most one more play.
     * With no ringtone it returns at once and nothing sounds.
     */
    private void ringLoop() {
        Ringtone ringtone = this.getRingtone();
        if (ringtone != null) {
            do {
                if (!this.alerting) {
                    return;
                }

                try {
                    this.getRingtone().play();
                } catch (NullPointerException e) {
                    Logger.errorThrowable(e);
                }
            } while(true);
        }
    }

    private void stopRinging() {
        // ringLoop plays this same cached instance, so stopping it halts the sound currently
        // playing.
        Ringtone ringtone = this.getRingtone();
        if (ringtone != null) {
            ringtone.stop();
        }

    }
}
