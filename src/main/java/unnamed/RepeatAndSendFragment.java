/*
 * Repeat screen variant that, on confirm, adds the selected items again, sends only those new
 * items to the kitchen, then commits without recalculation and closes.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;

public class RepeatAndSendFragment extends RepeatItemsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.RepeatAndSend));
        onSelectionChanged();
    }

    @Override
    public void confirmEdit() {
        final Context context = requireContext();
        getBatchEditViewModel().repeatAndSendSelectedItems(context);
        // The commit runs after the send, and with recalculate false the order is saved at once.
        getBatchEditViewModel().commitChanges(context, false);
        dismiss();
    }
}
