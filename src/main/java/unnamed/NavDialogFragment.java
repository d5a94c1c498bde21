package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnorio.androidclient.R;

import java.util.Objects;

/**
 * Dialog that hosts a stack of child fragments in one container, starting with a fragment class
 * passed through its arguments.
 */
public class NavDialogFragment extends BaseDialogFragment3 {
    private Fragment firstFragment;
    private UiEnums.ThemeMode colorScheme;
    private FrameLayout frameLayout;
    private View rootView;
    private View.OnClickListener closeListener;

    public static NavDialogFragment create(UiEnums.ThemeMode mode, Class firstFragment, Bundle args) {
        return create(mode, firstFragment,args,false);
    }
    /**
     * The first fragment travels as a class plus a bundle so onCreate can build a fresh instance
     * each time; the dialog is always cancelable.
     */
    public static NavDialogFragment create(UiEnums.ThemeMode mode, Class firstFragment, Bundle args, boolean disableFocus) {
        NavDialogFragment fragment = new NavDialogFragment();
        Bundle bundle = buildArguments(mode, firstFragment, args,disableFocus);
        fragment.setArguments(bundle);
        fragment.setCancelable(true);
        return fragment;
    }

    private static Bundle buildArguments(UiEnums.ThemeMode mode, Class firstFragment, Bundle args, boolean disableFocus) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ColorScheme", mode);
        bundle.putSerializable("FirstFragment", firstFragment);
        bundle.putBoolean("disableFocusManipulations", disableFocus);
        // A null args bundle is not stored, so the first fragment then gets null arguments.
        if (args != null)
            bundle.putParcelable("FirstFragment_args", args);
        return bundle;
    }

    /**
     * Returns null when no target is set and throws ClassCastException when the target is not a
     * BaseFragment.
     */
    public BaseFragment getTargetCallbacks() {
        return (BaseFragment) getTargetFragment();
    }

    /**
     * Whenever arguments exist, onCreate replaces whatever is set here.
     */
    @Deprecated
    public void setFirstFragment(Fragment firstFragment) {
        this.firstFragment = firstFragment;
    }

    @Deprecated
    public void setColorScheme(UiEnums.ThemeMode colorScheme) {
        this.colorScheme = colorScheme;
        updateBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            colorScheme = (UiEnums.ThemeMode) args.getSerializable("ColorScheme");
            focusAssigned = args.getBoolean("disableFocusManipulations");
            Class firstFragment = (Class) args.getSerializable("FirstFragment");

            try {
                // newInstance needs a public no-arg constructor; if it fails the error is only
                // logged and firstFragment keeps its earlier value, so onCreateView may throw.
                this.firstFragment = (Fragment) firstFragment.newInstance();
                this.firstFragment.setArguments((Bundle) args.getParcelable("FirstFragment_args"));
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                Logger.debugThrowable(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nav_dialog_fragment, container, false);
        frameLayout = rootView.findViewById(R.id.nav_dialog_fragment_container);


        // Reached when there were no arguments and no setter call, or when creating the first
        // fragment failed.
        if (firstFragment == null)
            throw new IllegalStateException("First fragment must be set!");

        String fragmentName = firstFragment.getClass().getSimpleName();

        // The first fragment goes on the back stack under its simple class name;
        // showFragmentOptions finds entries by that same name.
        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.nav_dialog_fragment_container, firstFragment, fragmentName)
                                 .addToBackStack(fragmentName)
                                 .commit();

        updateBackground();

        return rootView;
    }

    /**
     * Does nothing before the view exists or while detached, so a scheme set earlier is applied
     * from onCreateView. colorScheme must be non-null here, since a switch on a null enum throws.
     */
    protected void updateBackground() {
        if (frameLayout == null || getContext() == null)
            return;

        switch (colorScheme) {
            case Light:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioLightBG));
                break;
            case LightAccent:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioLightAccent));
                break;
            case LightHighlight:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioLightHighlight));
                break;
            case Dark:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioDarkBG));
                break;
            case DarkAccent:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioDarkAccent));
                break;
            case DarkHighlight:
                frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioDarkHighlight));
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        showFragmentOptions(fragment, true, true);
    }

    public void showFragmentOptions(Fragment fragment, boolean animate, boolean addToBackStack) {
        showFragmentOptions(fragment, animate, addToBackStack, null);
    }

    public void showFragmentOptions(Fragment fragment, boolean animate, boolean addToBackStack, Runnable onCommited) {
        FragmentManager manager = getChildFragmentManager();
        // Screens are matched by simple class name, so a new instance of a class already shown is
        // discarded and the existing one is brought back.
        Fragment oldFragment = manager.findFragmentByTag(fragment.getClass().getSimpleName());
        if (oldFragment != null) {
            // pop back stack entries until the one holding this fragment is on top
            for(int index = 1; index <= manager.getBackStackEntryCount(); index++) {
                // popBackStack is asynchronous, so the entry count does not drop inside this loop
                // and each pass inspects the next lower entry.
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - index);
                if (Objects.equals(entry.getName(), fragment.getClass().getSimpleName()))
                    break;
                manager.popBackStack();
            }
            // When an existing fragment is reused the callback runs at once, before the queued
            // pops have executed.
            if (onCommited != null)
                onCommited.run();
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (animate)
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.nav_dialog_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            String tag = fragment.getClass().getSimpleName();
            transaction.addToBackStack(tag);
        }
        if (onCommited != null)
            transaction.runOnCommit(onCommited);

        transaction.commit();
    }

    public void back() {
        hideKeyboard();
        // The first fragment is on the back stack too, so when it is the only entry the dialog is
        // dismissed instead of popping it and leaving the container empty.
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() <= 1) {
            dismiss();
            return;
        }
        manager.popBackStack();
    }

    public void close() {
        // The listener receives a null view.
        if (closeListener != null)
            closeListener.onClick(null);
        dismiss();
    }

    @Override
    public void hideKeyboard() {
        if (rootView == null || getActivity() == null)
            return;

        InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

}
