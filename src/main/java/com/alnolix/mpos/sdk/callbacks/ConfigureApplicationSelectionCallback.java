/*
 * Receives the response code of the reader command that sets application selection.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ConfigureApplicationSelectionCallback {
    void done(Integer responseCode);
}
