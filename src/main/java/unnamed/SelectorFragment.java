/*
 * Dialog page that shows a list through SelectableAdapter and reports the outcome to a
 * SelectorListener. The factory methods build either a multi-select list (min 0, max the item
 * count, optional select-all) or a single-select list (exactly one). Both keep a snapshot of the
 * starting selection, so deselected items can be found by comparing originalItems with the live
 * selectedItems the adapter edits. Selection events from the adapter pass straight through to the
 * listener. The back button finishes the selection and steps the host dialog back.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import io.reactivex.Single;

public class SelectorFragment extends SizedDialogFragment implements SelectableAdapter.SelectionListener {

    private String title;
    private NavHeader navHeader;
    private SelectableAdapter adapter;
    protected RecyclerView recyclerView;
    private ArrayList selectedItems;
    private ArrayList originalItems;

    public void setOrderListener(SelectorListener orderListener) {
        // Stores the listener weakly in the delegate field this class inherits; passing null
        // clears it.
        this.delegate = (orderListener == null) ? null : new WeakReference<>(orderListener);
    }

    public SelectorListener getSelectorListener() {
        // Returns null when no delegate is set, when it has been collected, or when it is not a
        // SelectorListener.
        return ((delegate != null) && delegate.get() instanceof SelectorListener) ? (SelectorListener) delegate.get() : null;
    }

    public static SelectorFragment newMultiInstance(String title, int layoutResId, Class cs, ArrayList items, ArrayList selectedItems, boolean hasSelectAll, SelectorListener delegate) {
        SelectorFragment fragment = new SelectorFragment();
        fragment.title = title;
        // The caller's list is passed to the adapter, so edits show up in it directly.
        fragment.selectedItems = selectedItems;
        // Copied so later edits to selectedItems do not change the baseline.
        fragment.originalItems = new ArrayList(fragment.selectedItems);
        fragment.setOrderListener(delegate);
        // Setting max to items.size() lets every row be chosen; min 0 lets the selection be
        // emptied.
        fragment.adapter = new SelectableAdapter(layoutResId, cs, items, selectedItems, 0, items.size(), hasSelectAll, fragment);

        return fragment;
    }

    public static SelectorFragment newSingleInstance(String title, int layoutResId, Class cs, ArrayList items, Object initialSelection, SelectorListener delegate) {
        SelectorFragment fragment = new SelectorFragment();
        fragment.title = title;
        fragment.selectedItems = new ArrayList();
        // A separate list from selectedItems, so the starting pick survives a replacement.
        fragment.originalItems = new ArrayList();
        fragment.setOrderListener(delegate);

        if (initialSelection != null) {
            fragment.selectedItems.add(initialSelection);
            fragment.originalItems.add(initialSelection);
        }


        // min 1 and max 1 make the adapter swap picks instead of clearing them; select-all is off.
        fragment.adapter = new SelectableAdapter(layoutResId, cs, items, fragment.selectedItems, 1, 1, false, fragment);

        return fragment;
    }

    public SelectorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.selector_fragment, container, false);

        navHeader = view.findViewById(R.id.selector_fragment_header);
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        navHeader.setCenterTitleText(this.title);
        // Leaving through the header's back button always reports the final selection first.
        navHeader.addLeftBackButton(view1 -> {
            onDoneClicked(view1);
        });

        recyclerView = view.findViewById(R.id.selector_fragment_recycler_view);
        // The layout manager takes the activity's application context, so the fragment must be
        // attached when its view is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void onDoneClicked(View view1) {
        finishSelection();
    }

    /**
     * Example: originals [A, B] and current [B, C] report deselected [A] along with selected [B,
     * C].
     */
    private void finishSelection() {
        ArrayList deselectedItems = new ArrayList();
        for (Object ob : originalItems) {
            if (!selectedItems.contains(ob)) {
                deselectedItems.add(ob);
            }
        }

        if (this.getSelectorListener() != null) {
            this.getSelectorListener().onSelectionFinished(selectedItems, deselectedItems);
        }

        // Only a NavDialogFragment parent is told to go back; otherwise the page stays.
        if ((getParentFragment() != null) && (getParentFragment() instanceof NavDialogFragment)) {
            ((NavDialogFragment) getParentFragment()).back();
        }
    }

    /**
     * Same diff as finishSelection but without navigating. The adapter calls it when the count
     * reaches its maximum, such as the first pick in single mode.
     */
    @Override
    public void onSelectionChanged(ArrayList selectedItems) {
        ArrayList deselectedItems = new ArrayList();
        for (Object ob : originalItems) {
            if (!selectedItems.contains(ob)) {
                deselectedItems.add(ob);
            }
        }

        if (this.getSelectorListener() != null) {
            this.getSelectorListener().onSelectionFinished(selectedItems, deselectedItems);
        }
    }

    @Override
    public void optionSelected(Object item, int index) {
        if (this.getSelectorListener() != null) {
            this.getSelectorListener().optionSelected(item, index);
        }
    }

    @Override
    public void onItemDeselected(Object item, int index) {
        if (this.getSelectorListener() != null) {
            this.getSelectorListener().onItemDeselected(item, index);
        }
    }

    public interface SelectorListener extends BaseFragment.FragmentDelegate {
        void onSelectionFinished(ArrayList selectedItems, ArrayList unselectedItems);

        void optionSelected(Object object, int position);

        void onItemDeselected(Object object, int position);
    }
}
