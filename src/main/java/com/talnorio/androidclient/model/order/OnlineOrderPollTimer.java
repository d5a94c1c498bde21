/*
 * Drives periodic polling for new online orders on an Android Handler. start runs one poll at
 * once, and the runnable then re-posts itself every 120 seconds until stop removes it. The started
 * flag keeps repeated start calls from launching a second chain of posts, and both methods consult
 * the online order poller of the talnorio singleton.
 */
package com.talnorio.androidclient.model.order;

import android.os.Handler;

import com.talnorio.androidclient.talnorio;

public class OnlineOrderPollTimer {
    private Handler pollHandler;
    private boolean started;

    // Polls for online orders, then reschedules itself every two minutes
    private final Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            talnorio.getInstance().getOnlineOrderPoller().pollNewOrders();
            getPollHandler().postDelayed(OnlineOrderPollTimer.this.runnableCode, 120*1000);
        }
    };

    private Handler getPollHandler() {
        // new Handler() binds to the Looper of the thread whose call first reaches here, and every
        // later poll runs on that thread.
        if (pollHandler == null) pollHandler = new Handler();
        return pollHandler;
    }

    public void start() {

        if (talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled() && !started)
            if (talnorio.getInstance().getOnlineOrderPoller().isEnabled() && talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
                runnableCode.run();
                started = true;
            }
    }

    public void stop() {
        if (talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled())
            getPollHandler().removeCallbacks(runnableCode);
            started = false;
    }
}
