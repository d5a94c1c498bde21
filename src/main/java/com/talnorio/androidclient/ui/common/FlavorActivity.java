/*
 * Declares no members, so it behaves exactly as BaseActivity does.
 */
package com.talnorio.androidclient.ui.common;

public class FlavorActivity extends BaseActivity {
}
