package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.UserProfile;

/**
 * Result of a log in or a session refresh; the profile is null when it failed.
 */
public interface LoginCallback {
    void done(Integer responseCode, UserProfile userProfile);
}
