/*
 * Lists the tags of the menu registry's menu and opens EditTagFragment in a NavDialogFragment for
 * a tapped tag or a new one. While started, the fragment is registered on the default EventBus. A
 * TagsChangedEvent reloads the list by resetting the adapter to the registry's current tags and
 * notifying a full change.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.menu.edit.EditTagFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditTagsFragment extends BaseFragment {

    public RecyclerView tagsRecyclerView;

    private ArrayList<Tag> tags = new ArrayList<Tag>();
    public EditTagsAdapter tagsAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The adapter starts with the registry's tag list as it is when the view is created.
        tags = talnorio.getInstance().getMenuRegistry().getMenu().getTags();

        View editTagsView = inflater.inflate(R.layout.edit_tags_fragment, container, false);

        tagsAdapter = new EditTagsAdapter(getActivity(), tags);
        tagsAdapter.setOnItemClickListener((itemView, position) -> onTagClicked(itemView, position));

        tagsRecyclerView = editTagsView.findViewById(R.id.edit_menu_tags_recycler_view);

        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        tagsRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        tagsRecyclerView.setAdapter(tagsAdapter);

        return editTagsView;
    }

    private void onTagClicked(View itemView, int position)
    {
        // The tag is read from the registry, not the adapter, so the position indexes the
        // registry's current list.
        Tag tag = talnorio.getInstance().getMenuRegistry().getMenu().getTags().get(position);
        showTagDialog(tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void showTagDialog(Tag tag)
    {
        Bundle bundle = null;
        // A null tag gives a null bundle; any other tag, including a blank new one, is passed
        // under "tag".
        if (tag != null) {
            bundle = new Bundle();
            bundle.putSerializable("tag", tag);
        }

        NavDialogFragment.create(UiEnums.ThemeMode.Light, EditTagFragment.class, bundle).show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TagsChangedEvent event) {
        // Refresh tag list here
        reloadTags();
    }

    private final Callback<TagListResponse> tagsCallback = new Callback<TagListResponse>() {
        @Override
        public void onResponse(Call<TagListResponse> call, Response<TagListResponse> response) {
            if (response.isSuccessful()) {
                TagListResponse responseData = response.body();
                if (responseData.isResponseOK()) {

                    // Update tag repo and tag adapter
                    MenuUpdatesResponse tagRepository = talnorio.getInstance().getMenuRegistry().getMenu();
                    tagRepository.setTags(responseData.getTags());

                    tagsAdapter.setTags(talnorio.getInstance().getMenuRegistry().getMenu().getTags());
                    reloadTags();
                } else {
                    responseData.showAlert();
                }
            }
        }

        @Override
        public void onFailure(Call<TagListResponse> call, Throwable t) {

        }
    };

    private void reloadTags() {
        ThreadUtil.runInBackground(() -> refreshTagsList());
    }

    private void refreshTagsList()
    {
        // The adapter is re-read from the RecyclerView and reset from the registry before the full
        // refresh.
        EditTagsAdapter adapter = (EditTagsAdapter) tagsRecyclerView.getAdapter();
        adapter.setTags(talnorio.getInstance().getMenuRegistry().getMenu().getTags());

        tagsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public ArrayList<String> addNewTag()
    {
        Tag tag = new Tag();
        // A new Tag is non-null, so the dialog gets a bundle holding it, unlike
        // showTagDialog(null).
        showTagDialog(tag);

        return null;
    }
}
