/*
 * Base for pages shown inside a NavDialogFragment host. It closes the host, handles the back
 * button against the fragment back stack, and sizes the host dialog in landscape. getHostFragment
 * returns null whenever the parent is not a NavDialogFragment, and every host action checks for
 * that.
 */
package unnamed;

import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;

public abstract class SizedDialogFragment extends BaseOrderFragment implements BackHandler {

    public enum DialogSize {
        Small,
        Medium,
        Large
    }

    public final NavDialogFragment getHostFragment() {
        return (NavDialogFragment) ((getParentFragment() instanceof NavDialogFragment) ? getParentFragment() : null);
    }

    public final NavDialogFragment getNavDialogFragment() {
        return getHostFragment();
    }

    public void dismiss() {

        // The close work is handed to ThreadUtil.runInBackground rather than run in place.
        ThreadUtil.runInBackground(() -> dismissHost());
    }

    private void dismissHost() {
        NavDialogFragment hostFragment = getHostFragment();
        // Without a host there is nothing to close.
        if (hostFragment == null) {
            return;
        }

        hostFragment.hideKeyboard();
        hostFragment.close();
    }

    @Override
    public void onBackPressed(AppCompatActivity base) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            base.onBackPressed();
            return;
        }

        // With 0 entries the activity handles back. With 1, the last page closes the whole host
        // dialog. With more, only the top page is popped.
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            base.onBackPressed();
        } else if (count == 1) {
            dismiss();
        } else {
            fragmentManager.popBackStack();
        }
    }

    protected void setDialogSize(DialogSize dialogSize) {
        // Runs only in landscape and only when the host dialog has a window; otherwise the size is
        // left unchanged.
        if (!DeviceInfo.isPortrait(getContext()) && getHostFragment() != null && getHostFragment().getDialog().getWindow() != null) {
            Window window = getHostFragment().getDialog().getWindow();

            int width = 0;
            // Height is always the large dimension; only the width depends on dialogSize.
            int height = (int) getResources().getDimension(R.dimen.dialog_height_large);

            switch (dialogSize) {
                case Small:
                    width = (int) getResources().getDimension(R.dimen.dialog_width_small);
                    break;
                case Large:
                    width = (int) getResources().getDimension(R.dimen.dialog_width_large);
                    break;
                // Medium and any unmatched value both use the medium width.
                case Medium:
                default:
                    width = (int) getResources().getDimension(R.dimen.dialog_width_medium);
                    break;
            }

            window.setLayout(width, height);
        }
    }

    @Override
    protected void onOrderUpdated(OrderDetails details) {
    }

}
