package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class DelegateFragment extends BaseFragment {
    public interface Delegate extends BaseFragment.FragmentDelegate {
        void setTitleText(String text);
        TextView createTextButton(boolean status, String text, View.OnClickListener listener);
        ImageView createImageButton(boolean active, boolean reversed);
    }

    /**
     * Returns null when no delegate is set, when it has been collected, or when it is not a
     * Delegate.
     */
    public Delegate getDelegate3() {
        return delegate != null && delegate.get() instanceof Delegate ? (Delegate) delegate.get() : null;
    }

    public void setOrderListener(Delegate listener) {
        // Held only weakly, so the caller must keep its own reference.
        delegate = listener != null ? new WeakReference<>(listener) : null;
    }
}
