/*
 * Base for dialog fragments that are non-cancelable, retained across configuration changes and
 * themed by orientation. Between onStart and onStop the fragment is registered on EventBus, so
 * BooleanHolder events can show or hide a progress bar and block touches on the dialog window
 * meanwhile. It attaches focus listeners to every EditText in its view tree, so the keyboard can
 * be hidden for the last focused field and subclasses are told through onViewFocusCleared. Message
 * helpers do not build dialogs themselves but post DialogParams for a subscriber elsewhere.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDialogFragment3 extends ButterKnifeBaseFragment implements View.OnFocusChangeListener {
    /**
     * Never assigned here. A subclass must set it, or loading events change nothing on screen.
     */
    protected ProgressBar progressBar;

    /**
     * When true, onStart leaves the root view's focusability and the focus listeners alone.
     * Nothing in this class sets it.
     */
    public boolean focusAssigned;

    /**
     * Last EditText that gained focus. onFocusChange clears it when that focus is lost.
     */
    protected View focusedView;
    /**
     * Only stops the root view from being made focusable. Focus listeners are still attached to
     * EditTexts.
     */
    protected boolean focusDisabled;

    private AndroidViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String name = getClass().getSimpleName();
        Logger.debug("Create " + name);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Analytics.instance.logScreen(activity, name);
        }

        // Because of this, the dialog's onBackPressed ignores back presses unless a subclass makes
        // the fragment cancelable again.
        setCancelable(false);

        // Keeps this instance across configuration changes. onDestroyView relies on this to decide
        // whether to clear the dismiss message.
        setRetainInstance(true);

        // The style must be set here, before onCreateDialog runs, because that method builds the
        // Dialog with getTheme().
        applyTheme(getDefaultStyle());
    }

    /**
     * Pairs a DialogFragment style flag with a theme resource. The constructor takes the style
     * first, then the theme. A theme of 0 lets setStyle choose the default theme for that style.
     */
    public enum DialogStyle {
        PORTRAIT_DEFAULT(STYLE_NO_TITLE, 0),
        LANDSCAPE_DEFAULT(STYLE_NO_TITLE, R.style.NoTitleDialog),
        DarkDialog(STYLE_NORMAL, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark),
        LightDialog(STYLE_NORMAL, R.style.AppTheme),
        PortraitDialog(STYLE_NORMAL, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dialog);

        final int theme;
        final int style;

        DialogStyle(int style, int theme) {
            this.theme = theme;
            this.style = style;
        }

        public int getTheme() {
            return theme;
        }

        public int getStyle() {
            return style;
        }
    }

    private void applyTheme(@NonNull DialogStyle dialogStyle) {
        setStyle(dialogStyle.getStyle(), dialogStyle.getTheme());
    }

    @NonNull
    protected DialogStyle getDefaultStyle() {
        // For example, on a portrait device this yields STYLE_NO_TITLE with theme 0. In landscape
        // it yields STYLE_NO_TITLE with NoTitleDialog.
        return DeviceInfo.isPortrait(getContext()) ? DialogStyle.PORTRAIT_DEFAULT :
                DialogStyle.LANDSCAPE_DEFAULT;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.suspendHintAnimation(view);
    }

    @Override
    public void onDestroyView() {
        // On a retained instance, the dismiss message would otherwise fire as the view is torn
        // down during a configuration change, closing a dialog that should survive.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration in onStart is matched by unregister in onStop. EventBus throws if the same
        // subscriber is registered twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);

        Window window = null;
        if (getDialog() != null)
            window = getDialog().getWindow();

        // Subclasses can return false from usesWindowLayout to keep the size the theme gives the
        // window.
        if (window != null && usesWindowLayout()) {
            applyWindowLayout(window);
        }

        // This runs on every start while focusAssigned is false. Re-attaching the listener to the
        // same EditTexts just replaces it.
        if (!focusAssigned && getView() != null) {
            if (!focusDisabled) {
                getView().setFocusable(true);
                getView().setFocusableInTouchMode(true);
            }
            setupFocusListeners(getView());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        Logger.debug("Stop " + getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses reach ViewUtil.handleBack only while cancelable. Otherwise they are
        // swallowed.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Calls are skipped while the fragment is not cancelable, so ViewUtil.handleBack
                // is never reached by default.
                if (BaseDialogFragment3.this.isCancelable()) {
                    ViewUtil.handleBack(BaseDialogFragment3.this);
                }
            }
        };
    }

    protected void applyWindowLayout(Window window) {
        // Only portrait forces the window to the full screen size. In landscape the theme's size
        // is kept.
        if (DeviceInfo.isPortrait(getContext()))
            window.setLayout(ViewUtil.getScreenWidth(), ViewUtil.getScreenHeight());
    }

    public void setFocusDisabled(boolean focusDisabled) {
        this.focusDisabled = focusDisabled;
    }

    /**
     * First hides the keyboard for whatever view has focus in the activity, then for the tracked
     * field. Unlike onFocusChange, it does not reset focusedView.
     */
    public void hideKeyboard() {
        hideCurrentFocusKeyboard();

        final InputMethodManager inputMethodManager = getInputMethodManager();
        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

            onViewFocusCleared(focusedView);
        }
    }

    @Nullable
    private InputMethodManager getInputMethodManager() {
        final Context context = getContext();
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideCurrentFocusKeyboard() {
        // Detached fragments have no activity window, so nothing is done.
        if (getActivity() == null)
            return;

        final Window window = getActivity().getWindow();
        final View currentFocus = window.getCurrentFocus();
        if (currentFocus  == null)
            return;

        final InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public void setLoading(boolean loading) {
        ThreadUtil.runInBackground(() -> updateLoadingView(loading));
    }

    private void updateLoadingView(boolean loading) {
        if (progressBar != null) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE makes the dialog window ignore touches while loading. The
                // else branch clears it again, otherwise the dialog would stay unresponsive.
                if (getDialog() != null && getDialog().getWindow() != null)
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Draws the spinner above its sibling views.
                progressBar.bringToFront();
            } else {
                progressBar.setVisibility(View.GONE);
                if (getDialog() != null && getDialog().getWindow() != null)
                    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowDialogLoadingEvent(BooleanHolder show) {
        Logger.debug(show.value ? "show loading (dialog)" : "hide loading (dialog)");
        setLoading(show.value);
    }

    @Override
    public void dismiss() {
        // After dismissal, clearing the loading state also removes the touch-blocking flag, and
        // any open keyboard is hidden.
        super.dismiss();
        setLoading(false);
        hideKeyboard();
    }

    /**
     * Walks the tree depth first. Only EditText views get the listener, and each ViewGroup's
     * children are visited in index order.
     */
    private void setupFocusListeners(View view) {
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the hosting activity react to every dismissal when it implements OnDismissListener.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // If focus is lost while no view is tracked, or no input method manager is available,
        // nothing happens and focusedView is kept.
        if (hasFocus) {
            focusedView = v;
        } else {
            final InputMethodManager inputMethodManager = getInputMethodManager();
            if (focusedView != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                onViewFocusCleared(focusedView);

                focusedView = null;
            }
        }
    }

    /**
     * Hook called after the keyboard is hidden for a field. Empty by default.
     */
    protected void onViewFocusCleared(View focusedView) {}

    protected boolean usesWindowLayout() {
        return true;
    }

    /**
     * Shows a dialog with the specified message
     *
     * @param message the message
     */
    public void showMessage(String message) {
        // The message is passed in the title position, with a null message argument.
        showDialog(message, null, null, null, null, null);
    }

    /**
     * Shows a dialog with the specified message
     *
     * @param message the message
     */
    public void showMessageWithTitle(String title, String message) {
        showDialog(title, message, null, null, null, null);
    }

    /**
     * Shows a dialog with the specified message
     *
     * @param title title
     * @param message message
     * @param customView custom view
     * @param firstButton first button
     * @param secondButton second button
     * @param thirdButton third button
     */
    public void showDialog(String title, String message, View customView, DialogButton firstButton, DialogButton secondButton, DialogButton thirdButton) {
        // Only posts a DialogParams on the bus; a subscriber elsewhere displays it.
        EventBus.getDefault().post(new DialogParams(title, message, customView, firstButton, secondButton, thirdButton));
    }

    /**
     * Returned as Object, so callers cast it to the type they set.
     */
    protected Object getViewModel() {
        return viewModel;
    }

    protected void setViewModel(AndroidViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
