/*
 * Reports to the reader's releaseHandler that release is done, then clears it, so a second run
 * logs an error instead of notifying twice.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Notifies the reader's release handler that release is done, then clears it.
 */
public class ReleaseRunnable implements Runnable {
    public final LandiReader reader;

    public ReleaseRunnable(LandiReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (reader.releaseHandler == null) {
            LogUtils.writeError(LandiReader.LOG_TAG, "Cannot post release status on null mReleaseHandler");
            return;
        }

        reader.releaseHandler.done();
        reader.releaseHandler = null;
    }
}
