/*
 * Base for the app's activities. On create it marks the window secure and keeps the screen on.
 * Between onStart and onStop it is registered on the default EventBus, so posted events can toggle
 * the loading overlay, show alerts, recolour the status bar by connection state and request
 * permissions. onResume records the activity as the application's current one and resets or stops
 * the session timeout, and every user interaction resets it again. Subclasses override
 * isInactivityTimerEnabled and shouldReportNetworkStatus to opt out of those behaviours, and Rx
 * disposables added to the public set are disposed in onDestroy.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.selfsignup.LockedDialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.DialogButton;
import unnamed.DialogParams;
import org.greenrobot.eventbus.EventBus;
import unnamed.FlagHolder;
import unnamed.Logger;
import unnamed.OfflineQueueManager;
import unnamed.PermissionsGrantedEvent;
import unnamed.SessionTimeout;
import unnamed.StepTypeHolder;
import unnamed.StringListHolder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThreadUtil;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Subclasses add subscriptions here; onDestroy clears and disposes the set, so it cannot be
	 * reused after the activity is destroyed.
	 */
	public final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Looked up in onPostCreate only if a subclass has not already set it; it stays null when the
	 * layout has no base_progress_bar, and the loading overlay then does nothing.
	 */
	protected ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("Create " + this.getClass().getSimpleName());
		Analytics.instance.logScreen(this, this.getClass().getSimpleName());
		enableSecureWindow();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void enableSecureWindow() {
		// Block screenshots
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
	}

	private void applyRequestedOrientation() {
		// SCREEN_ORIENTATION_UNSPECIFIED leaves whatever orientation the manifest or system chose;
		// any other value from the terminal feature forces it. This runs on every onStart.
		final int orientation = talnorio.getInstance().getTerminalFeature().getRequestedOrientation();
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(orientation);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (progressBar == null) {
			progressBar = this.findViewById(R.id.base_progress_bar);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must be paired with the unregister in onStop; EventBus throws if the same subscriber is
		// registered twice.
		EventBus.getDefault().register(this);
		applyRequestedOrientation();
		Logger.debug("Start " + this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("Resume " + this.getClass().getSimpleName());
		if (shouldReportNetworkStatus()) {
			// Applies the current connection state straight away, because a status event posted
			// while the activity was stopped was not delivered to it.
			applyNetworkStatus(new StepTypeHolder(talnorio.getInstance().getOfflineQueueManager().getConnectionState()));
		}
		// Makes this the current activity for the rest of the app; onDestroy clears it only if no
		// other activity has replaced it since.
		talnorio.getInstance().currentActivity = this;
		updateInactivityTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("Pause " + this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop stops events being delivered to an activity that is
		// going into the background.
		EventBus.getDefault().unregister(this);
		super.onStop();
		Logger.debug("Stop " + this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		if (talnorio.getInstance().currentActivity == this) {
			talnorio.getInstance().currentActivity = null;
		}

		// A dialog still showing when the activity is destroyed would leak its window, so the last
		// shown one is dismissed first.
		this.dismissAlertDialog();

		disposables.clear();
		disposables.dispose();
		super.onDestroy();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		updateInactivityTimer();
	}

	private void updateInactivityTimer() {
		// Runs on resume and on each user interaction; subclasses returning false from
		// isInactivityTimerEnabled stop the timeout while they are in front.
		if (isInactivityTimerEnabled()) {
			SessionTimeout.INSTANCE.reset();
		} else {
			SessionTimeout.INSTANCE.stop();
		}
	}

	public final void launchActivity(Class<?> clazz) {
		this.startActivity(new Intent(this, clazz));
	}

	/**
	 * Set a fragment for the given container id by using FragmentTransaction
	 *
	 * @param layoutId       id of the desired container.
	 * @param fragment       the fragment to be displayed for the container.
	 * @param animate        whether the fragment showing should be animated.
	 * @param addToBackStack whether the fragment should be added into BackStack.
	 */
	@Deprecated
	protected void showFragment(final int layoutId, final BaseFragment fragment, final boolean animate,
															final boolean addToBackStack) {
		// The actual transaction is posted to the UI thread, so this may be called from any
		// thread.
		runOnUiThread(() -> showFragmentNow(fragment, animate, layoutId, addToBackStack));
	}

	private void showFragmentNow(final BaseFragment fragment, final boolean animate, final int layoutId,
															 final boolean addToBackStack) {
		final FragmentManager fragmentManager = getSupportFragmentManager();

		// Once the state is saved a commit would throw, so the request is dropped silently.
		if (fragmentManager.isStateSaved()) {
			//if the state has already been saved then we're attempting to show a fragment after activity sleep/destroy contract is completed
			//do nothing
			return;
		}

		// if fragment already in stack don't add new instance just pop to the existing one
		// (avoid adding again and again)
		if (fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName()) != null) {
			// Walks the back stack from the top entry down, popping until it reaches the entry
			// named after the fragment's class. popBackStack is queued rather than run at once, so
			// the count read each pass stays the same and the index keeps stepping one entry
			// lower; for entries [A, B, C] and fragment A it pops C, then B, and stops at A.
			for (int i = 1; i <= fragmentManager.getBackStackEntryCount(); i++) {
				if (Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - i).getName(),
						fragment.getClass().getSimpleName())) {
					break;
				} else {
					fragmentManager.popBackStack();
				}
			}
		} else {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (animate)
				transaction.setCustomAnimations(R.anim.right_in,
						R.anim.left_out,
						R.anim.left_in,
						R.anim.right_out);

			// The simple class name serves as both the fragment tag and the back-stack name, which
			// is what the lookup and loop above match against, so only one instance per class is
			// kept.
			transaction.replace(layoutId, fragment, fragment.getClass().getSimpleName());

			if (addToBackStack) {
				transaction.addToBackStack(fragment.getClass().getSimpleName());
			}
			transaction.commit();
		}
	}

	protected BaseFragment getVisibleFragment() {
		// Scans from the most recently added fragment down, returning the topmost visible
		// BaseFragment, or null when none is visible.
		for (int i = getSupportFragmentManager().getFragments().size() - 1; i >= 0; i--) {
			final Fragment fragment = getSupportFragmentManager().getFragments().get(i);
			if (fragment.isVisible() && fragment instanceof BaseFragment) {
				return (BaseFragment) fragment;
			}
		}
		return null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleShowLoadingEvent(final FlagHolder event) {
		setLoading(event.value);
	}

	public void setLoading(final boolean isLoading) {
		ThreadUtil.runInBackground(() -> updateLoadingView(isLoading));
	}

	private void updateLoadingView(final boolean isLoading) {
		if (progressBar == null) {
			return;
		}
		// The visibility checks make repeated calls with the same value no-ops. While loading,
		// FLAG_NOT_TOUCHABLE blocks all touch input to the window until the hide branch clears it.
		if (isLoading && progressBar.getVisibility() != View.VISIBLE) {
			Logger.debug("show loading");
			progressBar.setVisibility(View.VISIBLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			progressBar.bringToFront();
		} else if (!isLoading && progressBar.getVisibility() == View.VISIBLE) {
			Logger.debug("hide loading");
			progressBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	public void showKeyboard(final View view) {
		view.requestFocus();
		final InputMethodManager inputMethodManager = getInputMethodManager();
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSoftKeyboard() {
		final View view = getWindow().getCurrentFocus();
		if (view != null) {
			final InputMethodManager inputMethodManager = getInputMethodManager();
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void dismissKeyboard() {
		hideSoftKeyboard();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleNetworkStatusEvent(final StepTypeHolder event) {
		Logger.debug("network status: " + event.stepType);
		applyNetworkStatus(event);
	}

	protected void applyNetworkStatus(StepTypeHolder event) {
		// Status bar colouring is applied only when DeviceInfo.isLollipopOrLater() returns true.
		if (!DeviceInfo.isLollipopOrLater()) {
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, statusColorFor(event.stepType)));
	}

	private int statusColorFor(OfflineQueueManager.ConnectionState state) {
		// Warning maps to orange, Corrupted and Disconnected to red, and every other connection
		// state to the dark background colour.
		switch (state) {
			case Warning:
				return R.color.talnorioOrange;
			case Corrupted:
			case Disconnected:
				return R.color.talnorioRed;
			default:
				return R.color.talnorioDarkBG;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleAlertMessageEvent(final DialogParams event) {
		this.showAlertDialog(event.title, event.message, event.customView, event.positiveAction,
				event.negativeAction, event.neutralAction);
	}

	public void showMessage(String message) {
		// The single text is passed as the title, not as the message.
		this.showAlertDialog(message, null, null, null, null, null);
	}

	public void showTitledMessage(final String title, String message) {
		this.showAlertDialog(title, message, null, null, null, null);
	}

	public void showAlertWithPositive(final String title, final String message,
																		final DialogButton positiveAction) {
		this.showAlertDialog(title, message, null, positiveAction, null, null);
	}

	public void showAlertWithTwoButtons(final String title, final String message,
																			final DialogButton positiveAction,
																			final DialogButton negativeAction) {
		this.showAlertDialog(title, message, null, positiveAction, negativeAction, null);
	}

	public void showAlertWithThreeButtons(final String title, final String message,
																				final DialogButton positiveAction, final DialogButton negativeAction,
																				final DialogButton neutralAction) {
		this.showAlertDialog(title, message, null, positiveAction, negativeAction, neutralAction);
	}

	protected AlertDialog alertDialog;

	public void showAlertDialog(final String title, final String message, final View customView,
															final DialogButton positiveAction, final DialogButton negativeAction,
															final DialogButton neutralAction) {
		Logger.debug(title + "\n" + message);
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.talnorioAlertDialogStyle);

		// Null or empty title and message are simply left off the dialog.
		if (title != null && title.length() > 0)
			alert.setTitle(title);

		if (message != null && message.length() > 0)
			alert.setMessage(message);

		if (customView != null) {
			ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
			// A view that has no layout params yet gets new ones; either way it is stretched to
			// fill the dialog.
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			customView.setLayoutParams(layoutParams);
			// A view can have only one parent, so a custom view reused from an earlier dialog is
			// detached first; otherwise adding it to the new dialog would throw.
			if (customView.getParent() != null && customView.getParent() instanceof ViewGroup) {
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			alert.setView(customView);
		}

		boolean hasButton = false;
		if (positiveAction != null) {
			hasButton = true;
			alert.setPositiveButton(positiveAction.title, positiveAction.clickListener);
		}
		if (negativeAction != null) {
			hasButton = true;
			alert.setNegativeButton(negativeAction.title, negativeAction.clickListener);
		}
		if (neutralAction != null) {
			hasButton = true;
			alert.setNeutralButton(neutralAction.title, neutralAction.clickListener);
		}

		// Every dialog gets at least one button: when no action is given, an OK button is added
		// that just closes it.
		if (!hasButton) {
			alert.setPositiveButton(this.getString(R.string.OK), null);
		}

		alert.setOnDismissListener(null);
		// show alert
		ThreadUtil.runInBackground(() -> this.showBuilderDialog(alert));
	}

	private void showBuilderDialog(final AlertDialog.Builder alert) {
		// Only the most recently shown dialog is remembered, so dismissAlertDialog closes that one
		// and not any earlier ones still on screen.
		alertDialog = alert.show();
	}

	public void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePermissionRequestEvent(final StringListHolder event) {
		requestMissingPermissions(event.values);
	}

	public void requestMissingPermissions(final ArrayList<String> requestedPermissionNames) {
		final ArrayList<String> missingPermissions = new ArrayList<>();
		// Only permissions not yet granted are requested. When all are already granted, the
		// granted event is posted at once without showing the system prompt.
		for (String permissionName : requestedPermissionNames) {
			if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permissionName);
			}
		}
		if (missingPermissions.isEmpty()) {
			final PermissionsGrantedEvent permissionsGrantedEvent = new PermissionsGrantedEvent();
			EventBus.getDefault().post(permissionsGrantedEvent);

		} else {
			final String[] permissions = new String[missingPermissions.size()];
			missingPermissions.toArray(permissions);
			requestPermissions(permissions);
		}
	}

	public void requestPermissions(final String... permissions) {
		// This request code must match the one checked in onRequestPermissionsResult.
		final int ACCESS_REQUEST = 1234;
		ActivityCompat.requestPermissions(BaseActivity.this, permissions, ACCESS_REQUEST);
	}

	public boolean hasPermissions(final String... permissions) {
		// When DeviceInfo.isLollipopOrLater() returns false, every permission is reported as held
		// without checking.
		if (!DeviceInfo.isLollipopOrLater()) {
			return true;
		}

		for (String permissionName : permissions) {
			if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected void showLockedDialog() {
		// The locked dialog is added, not replaced, with its class name as both tag and back-stack
		// name, so the back button removes it.
		getSupportFragmentManager()
				.beginTransaction()
				.add(LockedDialogFragment.create(false), LockedDialogFragment.class.getSimpleName())
				.setCustomAnimations(R.anim.right_in,
						R.anim.left_out,
						R.anim.left_in,
						R.anim.right_out)
				.addToBackStack(LockedDialogFragment.class.getSimpleName())
				.commit();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
																				 final String[] permissions,
																				 final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, is treated as no answer and
		// nothing is posted.
		if (grantResults.length <= 0) {
			return;
		}

		final int ACCESS_REQUEST = 1234;
		switch (requestCode) {
			case ACCESS_REQUEST: {
				boolean allGranted = true;
				// The granted event is posted only when every requested permission was granted;
				// one denial means nothing is sent.
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
				if (allGranted) {
					notifyPermissionsGranted();
				}
			}
		}
	}

	public void notifyPermissionsGranted() {
		final PermissionsGrantedEvent permissionsGrantedEvent = new PermissionsGrantedEvent();
		EventBus.getDefault().post(permissionsGrantedEvent);
	}

	protected boolean isInactivityTimerEnabled() {
		return true;
	}

	protected boolean shouldReportNetworkStatus() {
		return true;
	}
}
