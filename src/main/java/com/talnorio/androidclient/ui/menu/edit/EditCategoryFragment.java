/*
 * Edits one menu category in a medium-sized dialog: its name, a visibility switch and its set of
 * tags, with save, cancel and delete actions. onCreate gets a CategoryEditViewModel and restores
 * it from the fragment arguments, and onViewCreated then reads that category to fill the name
 * field, the header and the tag row. Typing and tag selection mark the view model dirty. Saving
 * first turns the switch into a display status, then passes the trimmed name to the view model.
 * Dialog and selector results come back through the listener methods implemented below.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableTagViewHolder;

import java.util.ArrayList;

import unnamed.AlertDialogs;
import unnamed.CategoryEditViewModel;
import unnamed.NavDialogFragment;
import unnamed.SelectorFragment;
import unnamed.SizedDialogFragment;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class EditCategoryFragment extends SizedDialogFragment implements
        AlertDialogs.ConfirmationListener, SelectorFragment.SelectorListener {

    /**
     * These four fields are assigned by EditCategoryFragment_ViewBinding and set back to null by
     * its unbind, so they can be used only while the binding is in place.
     */
    @BindView(R.id.edit_category_dialog_header)
    NavHeader navHeader;
    @BindView(R.id.edit_category_edit_text_name)
    TextInputEditText editName;
    @BindView(R.id.edit_category_button_delete)
    Button delete;
    @BindView(R.id.edit_category_switch)
    SwitchCompat visibilitySwitch;

    @Override
    public Object getViewModel() {
        return getCategoryViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes that recreate the fragment.
        setViewModel(ViewModelProviders.of(this).get(CategoryEditViewModel.class));
        // Runs on every onCreate, including after recreation, and getArguments() can be null;
        // later methods assume the view model has a category after this call.
        getCategoryViewModel().restoreState(getArguments());
    }

    public CategoryEditViewModel getCategoryViewModel() {
        // Every view model access in this class goes through this cast, so the instance set in
        // onCreate must stay a CategoryEditViewModel.
        return  (CategoryEditViewModel) super.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_category_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getCategoryViewModel().isNew()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the dialog
            // looks the same for new and existing categories.
            delete.setVisibility(View.INVISIBLE);
            editName.setText("");
        }
        else {
            // The category type is what the name field shows and what saveCategory later sends
            // back as the name.
            editName.setText(getCategoryViewModel().getCategory().getCategoryType());
        }

        RecyclerView recyclerView = view.findViewById(R.id.edit_category_sub_options);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter always shows exactly one row, a summary of the category's tags.
        recyclerView.setAdapter(new TagsAdapter());

        updateHeader();
        setDialogSize(SizedDialogFragment.DialogSize.Medium);
        updateVisibilitySwitch();
    }

    private void updateHeader() {
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        // The title is set once from the stored category type; it does not follow edits in the
        // name field until the view is built again.
        navHeader.setCenterTitleText(getCategoryViewModel().getCategory().getCategoryType());
        navHeader.addLeftCancelButton(this::onCancelClicked);
        navHeader.addRightSaveButton(this::onSaveClicked);
    }

    private void onCancelClicked(View view) {
        tappedCancel();
    }

    private void onSaveClicked(View view) {
        saveCategory();
    }

    /**
     * Returns without saving if the field has no Editable, so the display status is also left
     * unchanged in that case.
     */
    private void saveCategory() {
        Editable text = editName.getText();
        if (text == null) {
            return;
        }

        String categoryName = text.toString().trim();
        // The switch state must reach the view model before saveCategory, because the view model
        // saves whatever status it holds at that moment.
        applyDisplayStatus();
        getCategoryViewModel().saveCategory(categoryName, this);
    }

    private void updateVisibilitySwitch() {
        // the category is visible when its display status is normal (0) or scheduled (2)
        boolean visibility =
                getCategoryViewModel().getDisplayStatus() == 0 ||
                        getCategoryViewModel().getDisplayStatus() == 2;

        visibilitySwitch.setChecked(visibility);
    }

    private void applyDisplayStatus() {
        // This writes 0 or 1, except that a scheduled category (2) saved with the switch on stays
        // 2.
        int current = getCategoryViewModel().getDisplayStatus();
        // Worked values: current 1 with the switch on gives 0; current 2 with the switch on gives
        // 2; any current value with the switch off gives 1.
        int status = visibilitySwitch.isChecked() ? (current == 2 ? 2 : 0) : 1;
        getCategoryViewModel().setDisplayStatus(status);
    }

    @OnTextChanged(R.id.edit_category_edit_text_name)
    void afterEditTextInput(Editable editable) {
        // Any change to the name marks the view model dirty, so a later cancel asks for
        // confirmation instead of closing at once.
        getCategoryViewModel().setDirty(true);
    }

    @Override
    public void onDiscardRequested() {
        // Discarding from the unsaved-changes dialog closes without saving anything.
        dismiss();
    }

    @Override
    public void onDeleteCancelRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {

    }

    /**
     * One adapter instance listens for clicks on every row it creates, and every click opens the
     * tag selector.
     */
    public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.title_description_data_view, viewGroup, false);
            TitleDescriptionDataView vh = new TitleDescriptionDataView(v);
            v.setOnClickListener(this);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((TitleDescriptionDataView) viewHolder).setDataItem(new TitleDescriptionData(0,
                    getString(R.string.Tags),
                   "" + getCategoryViewModel().getCategory().getTags().size(),
                    UiEnums.ChevronStyle.Chevron,
                    UiEnums.ThemeMode.LightHighlight));
        }

        @Override
        public int getItemCount() {
            return 1;
        }


        @Override
        public void onClick(View view) {
            showTagsSelector();
        }
    }


    @OnClick(R.id.edit_category_button_delete)
    void tappedDelete() {
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    private void showTagsSelector() {
        // The copy passed as the selection is separate from the category's own tag list; that list
        // changes only in onSelectionFinished.
        ArrayList<Tag> selectedTags = new ArrayList<>(getCategoryViewModel().getCategory().getTags());

        NavDialogFragment host = getHostFragment();
        // Without a host fragment the selector is not shown and the tags stay as they are.
        if (host == null) {
            return;
        }

        // All tags from the menu registry are offered, with the copy of the current tags
        // preselected and this fragment as the listener for the result.
        host.showFragment(
                SelectorFragment.newMultiInstance(getString(R.string.Tags), SelectableTagViewHolder.getLayoutId(),
                        SelectableTagViewHolder.class,
                        talnorio.getInstance().getMenuRegistry().getMenu().getTags(),
                        selectedTags,
                        false,
                        this));
    }


    private void tappedCancel() {
        // A clean view model closes at once; a dirty one shows the unsaved-changes dialog, whose
        // answer arrives in onDiscardRequested or onSaveRequested.
        if (getCategoryViewModel().isDirty()) {
            AlertDialogs.showUnsavedChangesDialog(this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onSelectionFinished(ArrayList selectableLabels,
                                    ArrayList selectedItems) {

        // The tag list is cleared and refilled from selectableLabels, casting each element to Tag,
        // so any element that is not a Tag throws ClassCastException.
        getCategoryViewModel().getCategory().getTags().clear();
        for (Object selectableItem : selectableLabels) {
            getCategoryViewModel().getCategory().getTags().add((Tag)selectableItem);
        }

        getCategoryViewModel().setDirty(true);
    }

    @Override
    public void optionSelected(Object o, int i) {

    }

    @Override
    public void onItemDeselected(Object o, int i) {

    }

    @Override
    public void onSaveRequested() {
        // Saving from the unsaved-changes dialog takes the same order as saveCategory: display
        // status first, then the trimmed name.
        applyDisplayStatus();
        getCategoryViewModel().saveCategory(editName.getText().toString().trim(), this);
    }

    @Override
    public void onDeleteRequested() {
        // Passes this fragment as the listener for the delete result.
        getCategoryViewModel().deleteCategory(this);
    }
}
