package unnamed;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;

/**
 * A modal dialog that keeps its view model, as BaseFragment does for fragments: in the one field
 * of BaseDialogFragment3, whichever setter a subclass reaches.
 */
public abstract class ModalDialogFragment extends ResponsiveDialogFragment {

    public Object getViewModel() {
        return super.getViewModel();
    }

    protected void setViewModel(ViewModel viewModel) {
        super.setViewModel((AndroidViewModel) viewModel);
    }
}
