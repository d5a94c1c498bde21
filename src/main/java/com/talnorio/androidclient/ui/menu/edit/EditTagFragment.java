/*
 * Dialog for creating, renaming or deleting a menu tag passed in the fragment arguments; a tag
 * without an id counts as new. Save and delete go through TagApi. On an OK response each callback
 * updates the shared menu's tag list where needed and posts TagsChangedEvent. Any received
 * response, even an HTTP error, closes the dialog, while a network failure only shows a toast and
 * leaves it open. Cancelling after edits asks through AlertDialogs, whose callbacks lead back into
 * save, discard or nothing.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import unnamed.TagResponse;
import unnamed.TagApi;
import unnamed.AlertDialogs;
import unnamed.BaseDialogFragment;
import unnamed.NavDialogFragment;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Response;
import unnamed.UiEnums;
import unnamed.TagsChangedEvent;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.BaseResponse;

public class EditTagFragment extends BaseDialogFragment
        implements AlertDialogs.ConfirmationListener {

    @BindView(R.id.edit_tag_dialog_header)
    NavHeader navHeader;

    @BindView(R.id.edit_tag_edit_text_name)
    TextInputEditText editName;

    @BindView(R.id.edit_tag_delete_button)
    Button buttonDelete;

    private Tag tag;
    /**
     * Set by every text change in the name field; it decides whether cancel asks about unsaved
     * changes.
     */
    private boolean nameEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments must carry a Tag under "tag"; without them tag stays null and
            // onViewCreated fails on it.
            tag = (Tag)getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_tag_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null id means a new tag, so the field starts empty and delete is hidden.
        if (tag.getTagId() != null) {
            editName.setText(tag.getName());
            // Cleared after setText because filling the field goes through the text watcher that
            // sets this flag; otherwise an untouched tag would prompt on cancel.
            nameEdited = false;
            buttonDelete.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
            buttonDelete.setVisibility(View.INVISIBLE);
        }

        updateHeader();
        setDialogSize(BaseDialogFragment.DialogSize.Medium);
    }

    /** The editor is the page of the NavDialogFragment that EditTagsFragment shows: closing it closes that dialog. */
    @Override
    public void dismiss() {
        if (getParentFragment() instanceof NavDialogFragment) {
            ((NavDialogFragment) getParentFragment()).close();
        } else {
            super.dismiss();
        }
    }

    private void updateHeader() {
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        // The title is the new-tag string for a tag without an id, otherwise the tag's current
        // name.
        navHeader.setCenterTitleText(tag.getTagId() == null ? getString(R.string.NewTag) : tag.getName());
        navHeader.addLeftCancelButton(this::onCancelClicked);
        navHeader.addRightSaveButton(this::onSaveClicked);
    }

    private void onCancelClicked(View view) {
        tappedCancel();
    }

    private void onSaveClicked(View view) {
        requestSave();
    }

    @OnTextChanged(R.id.edit_tag_edit_text_name)
    void afterEditTextInput(Editable editable) {
        nameEdited = true;
    }

    private void tappedCancel() {
        // Unsaved edits open a dialog whose answer arrives through the ConfirmationListener
        // methods below.
        if (nameEdited) {
            AlertDialogs.showUnsavedChangesDialog(this);
        }
        else {
            dismiss();
        }
    }

    private void requestSave() {
        saveTag();
    }

    @OnClick(R.id.edit_tag_delete_button)
    void tappedDelete() {
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    private void saveTag() {
        // The trimmed text is written into the tag before the request, so the local object carries
        // the new name even if the call fails.
        tag.setName(editName.getText().toString().trim());

        if (tag.getTagId() == null) {
            TagApi.addTag(tag, saveCallback);
        }
        else {
            TagApi.editTag(tag, updateCallback);
        }
    }

    private void deleteTag() {
        TagApi.deleteTag(tag, deleteCallback);
    }

    private void showFailure(Throwable t) {
        // The callback can arrive after the fragment has detached, when there is no context to
        // show a toast in.
        if (getContext() != null) {
            Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private final Callback<TagResponse> saveCallback = new Callback<TagResponse>() {

        @Override
        public void onResponse(Call<TagResponse> call, Response<TagResponse> response) {

            if (response.isSuccessful()) {
                TagResponse tagResponse = response.body();
                // An HTTP success status alone is not enough; the body's own OK flag decides, and
                // otherwise its alert is shown.
                if (tagResponse.isResponseOK()) {
                    // Only a newly created tag receives its server id and is added to the menu
                    // registry; the event lets other listeners reload.
                    tag.setTagId(tagResponse.getTagId());
                    talnorio.getInstance().getMenuRegistry().getMenu().getTags().add(tag);
                    EventBus.getDefault().post(new TagsChangedEvent());  //Broadcast
                }
                else {
                    tagResponse.showAlert();
                }
            }

            // Closes on any response, OK or not, so a rejected save also leaves the editor.
            dismiss();
        }

        @Override
        public void onFailure(Call<TagResponse> call, Throwable t) {
            showFailure(t);
        }
    };

    private final Callback<TagResponse> updateCallback = new Callback<TagResponse>() {
        @Override
        public void onResponse(Call<TagResponse> call, Response<TagResponse> response) {

            if (response.isSuccessful()) {
                TagResponse tagResponse = response.body();
                // The tag object already holds its new name, so only the event is posted and the
                // registry list is left alone.
                if (tagResponse.isResponseOK()) {
                    EventBus.getDefault().post(new TagsChangedEvent());  //Broadcast
                }
                else {
                    tagResponse.showAlert();
                }
            }
            dismiss();
        }

        @Override
        public void onFailure(final Call<TagResponse> call, final Throwable t) {
            showFailure(t);
        }
    };

    private final Callback<BaseResponse> deleteCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

            if (response.isSuccessful()) {
                BaseResponse apiResponse = response.body();
                if (apiResponse.isResponseOK()) {
                    // Removes the tag from the shared menu list; List.remove matches by equals().
                    talnorio.getInstance().getMenuRegistry().getMenu().getTags().remove(tag);
                    EventBus.getDefault().post(new TagsChangedEvent());  //Broadcast
                }
                else {
                    apiResponse.showAlert();
                }
            }
            dismiss();
        }

        @Override
        public void onFailure(final Call<BaseResponse> call, final Throwable t) {
            showFailure(t);
        }
    };

    // ConfirmDialogListener

    @Override
    public void onSaveRequested() {
        // Save from the unsaved-changes dialog goes straight to saveTag, the same as the header
        // button.
        saveTag();
    }

    /**
     * Choosing cancel in the dialog keeps the editor open with its edits.
     */
    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onDeleteRequested() {
        deleteTag();
    }

    @Override
    public void onDeleteCancelRequested() {

    }

    @Override
    public void onDiscardRequested() {
        dismiss();
    }
}
