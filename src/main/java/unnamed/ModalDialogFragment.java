package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * A modal dialog that keeps its view model, as BaseFragment does for fragments.
 */
public abstract class ModalDialogFragment extends ResponsiveDialogFragment {

    private ViewModel viewModel;

    public Object getViewModel() {
        return viewModel;
    }

    protected void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
