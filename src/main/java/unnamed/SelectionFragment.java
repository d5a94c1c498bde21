/*
 * Settings screen that lists items in a SelectableAdapter and reports choices to a
 * SelectionListener. It is built only through newInstance, which stores the title, a copy of the
 * items, the listener and a configured adapter on the instance. Selection changes are forwarded
 * with the complement of the selection, computed against that copy. A chosen option goes to
 * onCashDrawerSelected, and deselection is ignored.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

public class SelectionFragment extends BaseSettingsFragment implements SelectableAdapter.SelectionListener {

    private ArrayList allItems;

    private SelectableAdapter adapter;

    private SelectionListener listener;

    private String title;

    /**
     * The adapter gets the caller's list and preselection; selectedItems are the items shown as
     * chosen at first.
     */
    public static SelectionFragment newInstance(String fragmentTitle, int defaultLayoutId, Class itemHolderClass, ArrayList items, ArrayList selectedItems, SelectionListener selectionListener) {
        SelectionFragment result = new SelectionFragment();
        result.title = fragmentTitle;
        // A separate copy taken at creation, so the unselected list is computed against the items
        // as they were when the screen opened.
        result.allItems = new ArrayList(items);
        result.listener = selectionListener;

        result.adapter = new SelectableAdapter(defaultLayoutId, itemHolderClass, items, selectedItems, 1, 1, false, result);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(title);
        actionButtonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setupRecyclerView() {
        // Uses the application context for the layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(ArrayList selectedItems) {
        ArrayList unselectedItems = new ArrayList();
        // With items A, B and C and selection [B], the unselected list is [A, C]; membership uses
        // equals through contains.
        for (Object item : allItems) {
            if (!selectedItems.contains(item)) {
                unselectedItems.add(item);
            }
        }

        listener.onSelectionChanged(selectedItems, unselectedItems);
    }

    @Override
    public void optionSelected(Object object, int resId) {
        listener.onCashDrawerSelected(object);
    }

    @Override
    public void onItemDeselected(Object object, int resId) {
        // Do nothing
    }

    public interface SelectionListener {
        void onSelectionChanged(ArrayList newList, ArrayList unselectedList);
        void onCashDrawerSelected(Object object);
    }
}
