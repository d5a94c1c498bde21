/*
 * Signals that a release has finished; it carries no result.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface ReleaseHandler {
    void done();
}
