/*
 * A single-method callback that is handed one MCMResponse when its operation completes.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.utils.MCMResponse;

public interface MCMResponseCallback {
    void done(MCMResponse response);
}
