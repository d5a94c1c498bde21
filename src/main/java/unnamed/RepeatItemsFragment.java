/*
 * Repeat screen: on confirm the selected items are added to the order again, the order is
 * recalculated and saved through commitChanges, and the screen closes. The done button's enabling
 * comes from BatchSendFragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;

public class RepeatItemsFragment extends BatchSendFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.Repeat));
        onSelectionChanged();
    }

    @Override
    public void confirmEdit() {
        getBatchEditViewModel().repeatSelectedItems();
        getBatchEditViewModel().commitChanges(requireContext(), true);
        dismiss();
    }
}
