/*
 * Sign-up form screen opened by the landing screen, inheriting SelfSignupFormActivity unchanged.
 */
package com.talnorio.androidclient.ui.selfsignup;

public class FlavorSelfSignupFormActivity extends SelfSignupFormActivity {
}
