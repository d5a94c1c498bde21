package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.ui.common.BaseActivity;

import java.lang.ref.WeakReference;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base for fragments. It logs the lifecycle, tracks the screen, disposes Rx subscriptions on
 * destroy and tracks the focused EditText.
 */
public abstract class BaseFragment extends ButterKnifeFragment implements View.OnFocusChangeListener, BackHandler {
    public interface FragmentDelegate {

    }

    /**
     * Read at construction, so it names the concrete subclass.
     */
    private String className = this.getClass().getSimpleName();

    /**
     * Weak reference to the Delegate
     */
    protected WeakReference<FragmentDelegate> delegate;
    private View focusedView = null;
    private AndroidViewModel viewModel;

    /**
     * Disposeable Composition container
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    //region BackHandler overrides
    @Override
    public void onBackPressed(AppCompatActivity activity) {
        ViewUtil.handleBack(this);
    }
    //endregion

    //region Base Fragment overrides
    /**
     * Stores the delegate as a weak reference; null clears it
     */
    public void setOrderListener(FragmentDelegate orderListener) {
        // The weak reference keeps the fragment from holding its delegate alive.
        delegate = orderListener != null ? new WeakReference<>(orderListener) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("Create " + className);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Analytics.instance.logScreen(activity, className);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.suspendHintAnimation(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start. With no view, getView() is null and the instanceof checks make this
        // a no-op.
        setupFocusListeners(getView());

        Logger.debug("Start " + className);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("Resume " + className);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("Pause " + className);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("Stop" + className);
    }

    @Override
    public void onDestroy() {
        // After dispose(), anything later added to disposables is disposed at once, so nothing may
        // be added after onDestroy.
        disposables.clear();
        disposables.dispose();

        Logger.debug("Destroy" + className);
        super.onDestroy();
    }

    /**
     * Show/hide the loading indicator of the hosting activity
     *
     * @param loading if true, show loading spinner
     */
    public void setLoading(boolean loading) {
        // The host must be a BaseActivity; any other host throws ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.setLoading(loading);
    }

    /**
     * Shows keyboard on the given view
     *
     * @param view the view to focus
     */
    public void showKeyboard(View view) {
        // showSoftInput only shows the keyboard, so calling this while the keyboard is already
        // up leaves it shown.
        view.requestFocus();
        final InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard of the currently focused view
     */
    public void hideCurrentFocusKeyboard() {
        // Must be called while attached, because getActivity() is dereferenced without a null
        // check.
        final FragmentActivity activity = getActivity();
        final Window window = activity.getWindow();
        if (window == null)
            return;

        final View currentFocus = window.getCurrentFocus();
        if (currentFocus == null)
            return;

        final InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Nullable
    protected final InputMethodManager getInputMethodManager() {
        final Context context = getContext();
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hide the keyboard if needed
     */
    public void hideKeyboard() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // First the window's current focus is hidden and cleared, then the tracked EditText is
        // hidden and the hook runs. focusedView is not reset.
        final View currentView = activity.getWindow().getCurrentFocus();

        final InputMethodManager inputMethodManager = getInputMethodManager();
        if (currentView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            currentView.clearFocus();
        }

        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

            onViewFocusCleared(focusedView);
        }
    }

    /**
     * Set all EditText fields listener
     *
     * @param view the top view whose children's EditText fields we setup
     */
    protected void setupFocusListeners(View view) {
        // Replaces any focus listener the EditText already had.
        if (view instanceof EditText) {
            view.setOnFocusChangeListener(this);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                setupFocusListeners(child);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus loss, focusedView is reset only after the hook ran. Without an input method
        // manager it is kept.
        if (hasFocus) {
            focusedView = v;
        } else if (focusedView != null) {
            final InputMethodManager inputMethodManager = getInputMethodManager();
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                onViewFocusCleared(focusedView);

                focusedView = null;
            }
        }
    }

    protected void onViewFocusCleared(View focusedView) {}

    /**
     * Shows a dialog with the specified message
     *
     * @param message the message
     */
    public void showMessage(String message) {
        // The message goes into the title slot, with no body text.
        showDialogWithView(message, null, null, null, null, null);
    }

    //region Dialog Helpers
    /**
     * Shows a dialog with the specified message
     *
     * @param title the title
     * @param message the message
     */
    public void showMessageWithTitle(String title, String message) {
        showDialogWithView(title, message, null, null, null, null);
    }

    /**
     * Shows a dialog with the specified message and button
     *
     * @param title the title
     */
    protected void showDialogWithButton(String title, String message, DialogButton button) {
        showDialogWithView(title, message, null, button, null, null);
    }

    /**
     * Shows a dialog with given title, text and 2 buttons
     */
    public void showDialogWithTwoButtons(String title, String message, DialogButton firstButton, DialogButton secondButton) {
        showDialogWithView(title, message, null, firstButton, secondButton, null);
    }

    /**
     * Shows a dialog with given title, text and 3 buttons
     *
     * @param firstButton   first button
     * @param secondButton second button
     * @param thirdButton   third button
     */
    protected void showDialogWithThreeButtons(String title, String message, DialogButton firstButton, DialogButton secondButton, DialogButton thirdButton) {
        showDialogWithView(title, message, null, firstButton, secondButton, thirdButton);
    }

    /**
     * Shows a dialog with given title, text, buttons and custom view
     *
     * @param title title
     * @param message message
     * @param customView custom view
     * @param firstButton first button
     * @param secondButton second button
     * @param thirdButton third button
     */
    protected void showDialogWithView(String title, String message, View customView, DialogButton firstButton, DialogButton secondButton, DialogButton thirdButton) {
        EventBus.getDefault().post(new DialogParams(title, message, customView, firstButton, secondButton, thirdButton));
    }
    //endregion

    //region View Model

    public Object getViewModel() {
        return viewModel;
    }

    public Object getViewModel15() {
        return getViewModel();
    }

    protected final void setViewModel(AndroidViewModel vm) {
        this.viewModel = vm;
    }

    //endregion

    /**
     * Get String from string resource name
     *
     * @param resourceName name of the string resource
     * @return string or empty string if resource is not present
     */
    public String getString(String resourceName) {
        // Returns "" both when detached and when no string resource has that name, so callers
        // cannot tell the two apart.
        Context c = getContext();
        if (c == null) {
            return "";
        }
        int resId = getResources().getIdentifier(resourceName, "string", c.getPackageName());
        // getIdentifier returns 0 when the name is not found.
        if (resId == 0) {
            Logger.debug(this.getClass().getName() + ":getString - " + resourceName + " Resource not found");
            return "";
        }
        // Resolves to Fragment.getString(int), not to this method.
        return getString(resId);
    }
    //endregion
}
