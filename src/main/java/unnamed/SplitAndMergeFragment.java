/*
 * First step of splitting or merging the selection, with the done button reading Next. On confirm
 * the split screen opens only if removing the selection keeps the order total at or above the paid
 * amount; otherwise an error message is shown and the selection stays.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.order.batchedit.SplitOrderFragment;

public class SplitAndMergeFragment extends BatchSendFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.SplitAndMerge));
        ((TextView) doneButton).setText(getString(R.string.Next));
        onSelectionChanged();
    }

    @Override
    public void confirmEdit() {

        if(getBatchEditViewModel().canDeleteOrSplitSelection()) {
            SplitOrderFragment fragment = new SplitOrderFragment();
            getHostFragment().showFragment(fragment);
        } else {
            showMessageWithTitle(getString(R.string.Error), getString(R.string.CannotDeleteOrSplitOrderItems));
        }
    }
}
