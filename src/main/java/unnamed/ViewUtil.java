/*
 * Android view helpers: converting between dp and pixels using the system display metrics, reading
 * screen size, showing snackbars, routing back presses through child fragments, pausing
 * TextInputLayout hint animations for a single frame, and finding the focused view. Every method
 * is static and works only on what it is given, with no shared state. Conversions use the system
 * Resources rather than an activity's, so they reflect device-wide metrics.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class ViewUtil {

    public static AppCompatActivity toAppCompatActivity(Context context) {
        // Unwraps ContextWrapper layers one base context at a time until an AppCompatActivity is
        // found.
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        }
        if (context instanceof ContextWrapper) {
            return toAppCompatActivity(((ContextWrapper) context).getBaseContext());
        }
        // Reached when the chain ends in a context that is neither an activity nor a wrapper, such
        // as an application context.
        throw new IllegalStateException("Unknown Context:" + context);
    }

    public static float dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The scale is densityDpi / 160. At 480 dpi, 10 dp gives 10 × 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static int dpToPxInt(float dp) {
        // The cast truncates toward zero, so 10.7 px becomes 10.
        return (int) dpToPx(dp);
    }

    public static float pxToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void showSnackbar(Activity activity, @StringRes int resId) {
        showSnackbar(activity, activity.getString(resId));
    }

    public static void showSnackbar(Activity activity, String message) {
        showSnackbar(activity, message, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackbar(Activity activity, String message, int duration) {
        // The snackbar is attached to the activity's content root, so the activity must already
        // have a content view.
        View view = activity.findViewById(android.R.id.content);
        Snackbar.make(view, message, duration).show();
    }

    public static void handleBack(Fragment fragment) {
        // Dialog fragments are always dismissed, and the activity never sees the back press.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
            return;
        }
        // This is true when the child back stack is empty, in which case the press goes straight
        // to the activity.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() - 1 < 0) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().onBackPressed();
            }
            return;
        }
        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        // The last fragment in the child manager's list is treated as the top one. An empty list
        // yields null, which fails the BackHandler check.
        Fragment topFragment = fragments.size() == 0 ? null : fragments.get(fragments.size() - 1);

        // The top fragment handles the press only if it implements BackHandler and the host
        // context is an AppCompatActivity. Otherwise the activity handles it.
        if (topFragment instanceof BackHandler && fragment.getContext() != null && fragment.getContext() instanceof AppCompatActivity) {
            ((BackHandler) topFragment).onBackPressed((AppCompatActivity) fragment.getContext());
        } else if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }

    public static void suspendHintAnimation(View v) {
        // A TextInputLayout's children are not searched, because this branch does not recurse.
        if (v instanceof TextInputLayout) {
            TextInputLayout inputLayout = (TextInputLayout) v;
            inputLayout.setHintAnimationEnabled(false);
            // Turns animation back on just before the next draw, so the hint appears in its final
            // position without animating. Returning false cancels that one draw pass.
            inputLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first, so the listener fires only once.
                    inputLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    inputLayout.setHintAnimationEnabled(true);
                    return false;
                }
            });
        } else if (v instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) v;
            // Recurses depth-first into every descendant until TextInputLayouts or leaf views are
            // reached.
            for (int i = 0; i < root.getChildCount(); i++) {
                suspendHintAnimation(root.getChildAt(i));
            }
        }
    }

    /**
     * 获取手机屏幕宽度dp值
     */

    public static int getScreenWidthDp() {
        // Truncated to whole dp. For example, 1080 px at 480 dpi gives 1080 / 3 = 360.
        float px2dp = ViewUtil.pxToDp(getScreenWidth());
        return (int) px2dp;
    }

    /**
     * 递归获得有焦点的view
     */
    public static View findFocusedView(ViewGroup vg) {
        // The group itself is checked before its children, so a focused container wins over its
        // descendants.
        if (vg.isFocused()) {
            return vg;
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            // The search is depth-first, and the first focused view found in child order is
            // returned.
            if (child instanceof ViewGroup) {
                View focused = findFocusedView((ViewGroup) child);
                if (focused != null) return focused;
            }
            // This check matters for plain views. A child group that is focused has already been
            // returned by the recursive call above.
            if (child.isFocused()) {
                return child;
            }
        }
        // Null when nothing in the tree is focused.
        return null;
    }
}
