/*
 * Concrete sign-up landing screen with all of BaseSelfSignupActivity's behavior.
 */
package com.talnorio.androidclient.ui.selfsignup;

public class FlavorSelfSignupActivity extends BaseSelfSignupActivity {
}
