/*
 * Shows the menu's categories in a list and opens EditCategoryFragment for a tapped row or for a
 * new category. The view model's LiveData feeds showCategories, which passes the list to the
 * adapter. Add, update and delete events from EventBus are applied to the view model, and drag
 * reordering in edit mode goes back to it through setItems. The adapter and the EventBus
 * subscription are attached only from onResume to onPause, and the drag helper only while edit
 * mode is on.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseFragment;
import unnamed.ItemClickListener;
import unnamed.ItemsSetter;
import unnamed.MenuCategoriesViewModel;
import unnamed.MenuCategoryEvent;
import unnamed.ModifierSource;
import unnamed.NavDialogFragment;
import unnamed.Refreshable;
import unnamed.UiEnums;
import unnamed.ViewUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditMenuCategoriesFragment extends BaseFragment implements
        ItemClickListener, ModifierSource<MenuCategory>,
        ItemsSetter<MenuCategory>, Observer, EditMenuActivity.EditModeListener, EditMenuActivity.SortRefreshable {

    @BindView(R.id.edit_categories_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.edit_categories_title_stub)
    AppCompatTextView editCategoriesTitle;
    /**
     * Set in onCreate by casting the context, which throws ClassCastException if the hosting
     * context is not a Refreshable.
     */
    private Refreshable host;
    private EditMenuCategoriesAdapter adapter;
    private ItemTouchHelper touchHelper;

    @Override
    public void onChanged(Object menuCategories) {
        // Unchecked cast: the observed LiveData must hold an ArrayList of MenuCategory.
        showCategories((ArrayList<MenuCategory>) menuCategories);
    }

    @Override
    public Object getViewModel() {
        return getMenuViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(ViewModelProviders.of(this).get(MenuCategoriesViewModel.class));
        host = (Refreshable) getContext();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryChanged(MenuCategoryEvent menuCategoryEvent) {
        // Only Delete passes the host, to refresh it when one category is left. Other change types
        // are ignored.
        switch (menuCategoryEvent.getChangeType()) {
            case Add:
                getMenuViewModel().addCategory(menuCategoryEvent.getCategory());
                break;
            case Update:
                getMenuViewModel().onCategoryChanged(menuCategoryEvent.getCategory());
                break;
            case Delete:
                getMenuViewModel().removeCategory(menuCategoryEvent.getCategory(), host);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_categories_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        recyclerView.setLayoutManager(
                new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // This fragment serves as both the row-click listener and the ItemsSetter that receives
        // reordered lists.
        adapter = new EditMenuCategoriesAdapter(this, this);
        // Drags are allowed up and down only; a swipe flag of 0 turns swiping off, which leaves
        // onSwiped unused.
        ItemTouchHelper.SimpleCallback helper = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0
        ) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                adapter.moveItem(viewHolder.getAdapterPosition(),
                        target.getAdapterPosition());
                // Returning true tells ItemTouchHelper the move happened, even when moveItem
                // ignored an out-of-range position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // not used
            }
        };
        // The helper is created here but does nothing until onEditModeEntered attaches it to the
        // list.
        touchHelper = new ItemTouchHelper(helper);

        // The fragment itself is the lifecycle owner, and onDestroy also removes the observer
        // explicitly.
        getMenuViewModel().getCategories().observe(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is attached only while the fragment is resumed; passing true removes and
        // recycles rows already shown.
        recyclerView.swapAdapter(adapter, true);
        // Registered in onResume and unregistered in onPause, so the two EventBus calls stay
        // paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.swapAdapter(null, true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMenuViewModel().getCategories().removeObserver(this);
    }

    @Override
    public void onItemClick(int position) {
        // The tapped row's position is resolved through the view model, not through the adapter's
        // list.
        openCategoryEditor(getMenuViewModel().getCategoryAt(position));
    }

    public void openCategoryEditor(MenuCategory menuCategory) {

        // The bundle stays null when no category is given, as for the new-category call from
        // getOptionLabels.
        Bundle bundle = null;
        if (menuCategory != null) {
            bundle = new Bundle();
            bundle.putSerializable("category", menuCategory);
        }

        NavDialogFragment.create(UiEnums.ThemeMode.Light,
                EditCategoryFragment.class,
                bundle).show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    public MenuCategoriesViewModel getMenuViewModel() {
        return (MenuCategoriesViewModel) super.getViewModel();
    }

    @Override
    public ArrayList getOptionLabels(int optionId) {
        openCategoryEditor(null);
        return null;
    }

    @Override
    public void refreshAfterSort() {
        getMenuViewModel().sort();
    }

    public void showCategories(ArrayList<MenuCategory> menuCategories) {
        // While the view model reports empty, each emission shows a snackbar and opens a
        // new-category editor, and the list still goes on to the adapter.
        if (getMenuViewModel().isEmpty()){
            ViewUtil.showSnackbar(ViewUtil.toAppCompatActivity( getContext()), R.string.CreateCategoryOnEmptyMenuEdit);
            getOptionLabels(0);
        }
        adapter.setCategories(menuCategories);
    }

    @Override
    public void setItems(ArrayList<MenuCategory> data) {
        // Hands the adapter's reordered list to the view model.
        getMenuViewModel().submitCategories(data);
    }

    @Override
    public void onEditModeEntered() {
        adapter.setEditable(true);
        // Attaching the touch helper enables dragging; onEditModeExited detaches it by passing
        // null.
        touchHelper.attachToRecyclerView(recyclerView);
        editCategoriesTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEditModeExited() {
        adapter.setEditable(false);
        editCategoriesTitle.setVisibility(View.GONE);
        touchHelper.attachToRecyclerView(null);
    }
}
