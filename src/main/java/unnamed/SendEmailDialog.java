/*
 * Dialog that hosts a SendEmailFragment under a navigation header titled as an email receipt. It
 * closes on cancel, or when an EmailSentEvent arrives on the default EventBus. Its arguments are
 * passed unchanged to the child fragment, and it listens for the event only between onStart and
 * onStop.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.SendEmailFragment;

import org.greenrobot.eventbus.ThreadMode;

public class SendEmailDialog extends SizedDialogFragment {
    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_email_dialog_fragment, container, false);

        NavHeader navHeader = view.findViewById(R.id.send_email_dialog_nav_header);
        navHeader.setCenterTitleText(getString(R.string.EmailReceipt));
        navHeader.addLeftCancelButton(v -> onCloseClicked(v));
        // getArguments must be non-null because it is read without a check; if there is no
        // colorScheme entry, the header keeps its own scheme.
        UiEnums.ThemeMode colorScheme = (UiEnums.ThemeMode) getArguments().getSerializable("colorScheme");
        if (colorScheme != null) {
            navHeader.setColorScheme(colorScheme);
        }

        SendEmailFragment sendEmailFragment = new SendEmailFragment();
        sendEmailFragment.setArguments(getArguments());

        // Using replace rather than add means a re-created view swaps in a fresh child instead of
        // stacking a second one in the container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.send_email_dialog_fragment_container,
                        sendEmailFragment, sendEmailFragment.getClass().getSimpleName())
                .commit();

        return view;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    // endregion

    // region EventBus

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmailSentEvent event) {
        Logger.debug("email sent event");
        dismiss();
    }

    // endregion
}
