/*
 * Maps layout resource ids and root-view tags to concrete binding classes for the data-binding
 * runtime. A layout id is first translated to a small internal number through a sparse table.
 * getDataBinder then checks the root view's tag against the expected layout tag and constructs the
 * matching binding, or throws when the tag is missing or wrong. Side tables translate tags back to
 * layout ids and variable ids back to names. collectDependencies adds the base-adapter mapper so
 * the runtime consults it as well.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.talnorio.androidclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
    /**
     * Internal numbers start at 1 because SparseIntArray.get returns 0 for unknown keys, which
     * both getDataBinder methods treat as a layout this mapper does not own.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.back_office_card, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cfd_order_item, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_discount_fragment, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_gift_fragment, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_product_dialog_container, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.room_fragment_recycler_item_header_one, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.room_fragment_recycler_item_header_two, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.table_fragment_edit_dialog, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.table_order_table_chooser_item, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.table_room_item, 10);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.cfd_order_item yields 2, while a layout id not in the table yields
        // 0 and falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // For a layout this mapper owns, a missing root tag is a hard error rather than a
            // miss.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // Tags have the form folder/layoutname_0. The folder part only matters where a
                    // layout has variants, as in case 10.
                    if("layout/back_office_card_0".equals(tag)) {
                        return new BackOfficeCardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for back_office_card is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/cfd_order_item_0".equals(tag)) {
                        return new CfdOrderItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cfd_order_item is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/edit_discount_fragment_0".equals(tag)) {
                        return new EditDiscountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for edit_discount_fragment is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/edit_gift_fragment_0".equals(tag)) {
                        return new EditGiftBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for edit_gift_fragment is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/edit_product_dialog_container_0".equals(tag)) {
                        return new EditProductDialogContainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for edit_product_dialog_container is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/room_fragment_recycler_item_header_one_0".equals(tag)) {
                        return new RoomTableStatusHeaderOneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for room_fragment_recycler_item_header_one is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/room_fragment_recycler_item_header_two_0".equals(tag)) {
                        return new TableStatusHeaderTwoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for room_fragment_recycler_item_header_two is invalid. Received: " + tag);
                }
                case  8: {
                    if("layout/table_fragment_edit_dialog_0".equals(tag)) {
                        return new TableEditDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for table_fragment_edit_dialog is invalid. Received: " + tag);
                }
                case  9: {
                    if("layout/table_order_table_chooser_item_0".equals(tag)) {
                        return new TableItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for table_order_table_chooser_item is invalid. Received: " + tag);
                }
                // table_room_item has two variants, one from layout-v21 and one from
                // layout-w1280dp, and each tag picks its own binding class. A tag naming any other
                // folder is rejected.
                case  10: {
                    if("layout-v21/table_room_item_0".equals(tag)) {
                        return new RoomTableItemBindingImpl(component, view);
                    }
                    if("layout-w1280dp/table_room_item_0".equals(tag)) {
                        return new RoomTableItemAltBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for table_room_item is invalid. Received: " + tag);
                }
            }
        }
        // Null tells the caller that this mapper does not own the layout, so the runtime can try
        // the other registered mappers.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root lookups with a null or empty view array yield null straight away.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // After the tag check no binding is built for any layout, so this method returns null in
        // every case.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags map to 0, the same value returned for a null tag.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any id outside 0 through 8.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Registers the base-adapter mapper as a dependency so the runtime also consults it.
        result.add(new DataBinderMapperImpl());
        return result;
    }

    /**
     * The variable ids match those used by the bindings' setVariable: for example, 1 is cardItem
     * in BackOfficeCardBindingImpl and 5 is orderItem in CfdOrderItemBindingImpl. Id 0 is the
     * "_all" entry.
     */
    static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(9);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "cardItem");
            sKeys.put(2, "discount");
            sKeys.put(3, "giftcard");
            sKeys.put(4, "header");
            sKeys.put(5, "orderItem");
            sKeys.put(6, "product");
            sKeys.put(7, "room");
            sKeys.put(8, "table");
        }
    }

    /**
     * Holds 11 tags for 10 layouts, because both table_room_item variants resolve to the same
     * layout id.
     */
    static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

        static {
            sKeys.put("layout/back_office_card_0", R.layout.back_office_card);
            sKeys.put("layout/cfd_order_item_0", R.layout.cfd_order_item);
            sKeys.put("layout/edit_discount_fragment_0", R.layout.edit_discount_fragment);
            sKeys.put("layout/edit_gift_fragment_0", R.layout.edit_gift_fragment);
            sKeys.put("layout/edit_product_dialog_container_0", R.layout.edit_product_dialog_container);
            sKeys.put("layout/room_fragment_recycler_item_header_one_0", R.layout.room_fragment_recycler_item_header_one);
            sKeys.put("layout/room_fragment_recycler_item_header_two_0", R.layout.room_fragment_recycler_item_header_two);
            sKeys.put("layout/table_fragment_edit_dialog_0", R.layout.table_fragment_edit_dialog);
            sKeys.put("layout/table_order_table_chooser_item_0", R.layout.table_order_table_chooser_item);
            sKeys.put("layout-v21/table_room_item_0", R.layout.table_room_item);
            sKeys.put("layout-w1280dp/table_room_item_0", R.layout.table_room_item);
        }
    }
}
