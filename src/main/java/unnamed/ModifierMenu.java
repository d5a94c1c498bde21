/*
 * Adapter for a horizontal list in which each row is one column for a modifier, holding its own
 * vertical RecyclerView backed by a new ModifierAdapter. The mode picks what the nested adapter
 * loads: a product's default options, an order item's options, or, in Tag mode, a single column of
 * products. The listener set here is passed unchanged to every nested adapter, so selections from
 * any column reach the same receiver.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ModifierMenu extends RecyclerView.Adapter<ModifierMenu.ProductViewHolder>{

    private ModifierSelectionListener listener;
    private final ModifierMode mode;

    private List<Modifier> modifiers;
    private ArrayList<Product> products;
    private ArrayList<ModifierOption> modifierOptions;

    private OrderItem orderItem;
    private Product product;

    /**
     * Order-item constructor: the product is read from the item, so orderItem must not be null.
     */
    ModifierMenu(ModifierMode mode, OrderItem orderItem, List<Modifier> modifiers ,ArrayList<ModifierOption> modifierOptions) {
        this.mode = mode;
        this.orderItem = orderItem;
        this.product = orderItem.getProduct();
        this.modifiers = modifiers;
        this.modifierOptions = modifierOptions;
    }

    ModifierMenu(ModifierMode mode, Product product, List<Modifier> modifiers ,ArrayList<ModifierOption> modifierOptions) {
        this.mode = mode;
        this.orderItem = null;
        this.product = product;
        this.modifiers = modifiers;
        this.modifierOptions = modifierOptions;
    }

    /**
     * Tag-mode constructor: modifiers and options stay null, so getItemCount and onBindViewHolder
     * do not read modifiers in Tag mode.
     */
    ModifierMenu(ModifierMode mode, ArrayList<Product> products) {
        this.mode = mode;
        this.products = products;
    }

    void setListener(ModifierSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Tag mode always shows exactly one column, holding every product.
        return mode == ModifierMode.Tag ? 1 : modifiers.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_modifiers_item, parent, false);
        // In portrait each column is half the screen width less 15 pixels, so about two fit side
        // by side; a 1080-pixel-wide screen gives 525. Other orientations keep the layout's own
        // size.
        if(DeviceInfo.isPortrait(parent.getContext())){
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.getScreenWidth()/2 - 15,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);
        }
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // Holders are recycled, so both labels are cleared before the mode-specific text is set.
        holder.nameText.setText("");
        holder.countText.setText("");
        if (mode != ModifierMode.Tag) {
            Modifier mod = this.modifiers.get(position);
            holder.nameText.setText(mod.getModifierName());
            // The min/max hint appears only for addon modifiers with a maximum above zero.
            if (mod.isAddon()) {
                int minQuantity = mod.getMinSelection();
                int maxQuantity = mod.getMaxSelection();
                if (maxQuantity > 0) {
                    holder.countText.setText(String.format(context.getString(R.string.SelectedModifiersCount), minQuantity, maxQuantity));
                }
            }
        }

        // A new nested adapter is built on every bind, so each column's contents match the
        // modifier at its position.
        ModifierAdapter modifierAdapter = new ModifierAdapter(mode);

        switch (mode) {
            case SetDefaults:
                modifierAdapter.loadDefaults(this.modifiers.get(position), product, getModifierOptions());
                break;
            case OrderItem:
                modifierAdapter.loadOrderItem(this.modifiers.get(position), orderItem, getModifierOptions());
                break;
            case Tag:
                modifierAdapter.setProducts(products);
                break;
            default:
                break;
        }

        modifierAdapter.setListener(listener);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.recyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecor = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        itemDecor.setDrawable(talnorio.getInstance().getResources().getDrawable(R.drawable.row_divider_10dp));

        // The divider is added only the first time a holder is bound; adding it on every rebind of
        // a recycled holder would stack dividers.
        if (holder.recyclerView.getItemDecorationCount() == 0) {
            holder.recyclerView.addItemDecoration(itemDecor);
        }
        holder.recyclerView.setAdapter(modifierAdapter);
    }

    private ArrayList<ModifierOption> getModifierOptions() {
        return this.modifierOptions;
    }

    /**
     * Inner class so it can read mode. The name colour is chosen once per holder: light text for
     * SetDefaults, dark text for the other modes.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView countText;
        public final RecyclerView recyclerView;

        public ProductViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.item_select_modifiers_name_text);
            countText = view.findViewById(R.id.item_select_modifiers_count_text);
            recyclerView = view.findViewById(R.id.item_select_modifiers_recyclerview);

            int id = ModifierMode.SetDefaults == mode ? R.color.talnorioLightText : R.color.talnorioDarkText;
            nameText.setTextColor(ContextCompat.getColor(view.getContext(), id));
        }
    }

    /**
     * What the modifier menu is shown for: an order item, the default modifiers of a product, or a tag.
     */
    public enum ModifierMode {
        OrderItem,
        SetDefaults,
        Tag,
    }

    /**
     * Receives selections from every nested ModifierAdapter of a menu.
     */
    public interface ModifierSelectionListener {

        void onProductSelected(Product product);

        void onQuantityChanged(BigDecimal quantity);

        void onClear();

    }
}
