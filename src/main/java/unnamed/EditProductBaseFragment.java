package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.talnorio.androidclient.model.menu.MenuItem;

/**
 * Base of the product editor's pages: ProductEditDialog and the pages it opens in its
 * NavDialogFragment (variations, bundle, advanced, modifiers). Each page's ProductEditorViewModel
 * reads the product from the arguments that the pages hand on, so they all edit the same product;
 * the main page saves it through MenuItemDialogContract.
 */
public abstract class EditProductBaseFragment extends SizedDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(ViewModelProviders.of(this, new ProductEditorViewModelFactory(requireArguments(), requireActivity().getApplication()))
                .get(ProductEditorViewModel.class));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    public ProductEditorViewModel getViewModel() {
        return (ProductEditorViewModel) super.getViewModel();
    }

    public void setupViews(View view) {
    }

    //region MenuItemDialogContract, for the page that implements it
    public MenuItem getMenuItem() {
        return getViewModel().getProduct();
    }

    public SizedDialogFragment getSizedDialogFragment() {
        return this;
    }

    public SizedDialogFragment getDialogFragment() {
        return getSizedDialogFragment();
    }

    /** True while edits are not saved; a dialog with edits stays open until its save returns. */
    public boolean isUnsaved() {
        return false;
    }

    public boolean isDismissable() {
        return isUnsaved();
    }

    /** Checks the fields before a save; shows what is wrong and returns false if any is. */
    public boolean validateInput() {
        return true;
    }

    public boolean shouldSubmit() {
        return validateInput();
    }

    /** Copies the fields onto the item that is about to be saved. */
    public void updateMenuItem(MenuItem item) {
    }

    public void onItemEdited(MenuItem item) {
        updateMenuItem(item);
    }

    /** Saves the item of the dialog: its fields are checked and copied, then its view model saves it. */
    public void saveMenuItem(MenuItemDialogContract contract) {
        contract.onSubmitted(contract.getDialogFragment());
    }
    //endregion

    //region scanner results (ItemListener), for the page that scans
    public void onBarcodeScanned(String value) {
    }

    public void onScanError(WrappedException exception) {
    }

    public void clearFilter(String barcode) {
        onBarcodeScanned(barcode);
    }

    public void removeItem(WrappedException exception) {
        onScanError(exception);
    }

    public void addItem(WrappedException exception) {
    }

    public void setFilter(String text) {
    }
    //endregion
}
