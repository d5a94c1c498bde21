/*
 * Splits a list of modifiers into ViewPager pages of up to columnCount columns each, giving every
 * page its own ModifierMenu over that page's slice. In Tag mode it instead shows one page listing
 * the distinct regular products found in the given menu items and categories. The same mode,
 * product or order item, options and listener are handed to every page's menu.
 * notifyDataSetChanged and getItemPosition together force every current page to be rebuilt, since
 * the pager would otherwise keep existing pages as they are.
 */
package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderItem;

import unnamed.ModifierMenu.ModifierMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for product modifiers.
 * Currently this is in a horizontally scrolling view. There can be horizontal and vertical scrolls.
 */
public class ModifierPagerAdapter extends PagerAdapter {

    private final ModifierMode mode;
    /**
     * Modifiers per page: the smaller of the modifier count and the caller's maximum, or 1 in Tag
     * mode.
     */
    private int columnCount = 3;
    private OrderItem orderItem;
    private Product product;
    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int pendingResets = 0;
    private ModifierMenu.ModifierSelectionListener listener;
    private ArrayList<ModifierOption> modifierOptions;
    private ArrayList<Modifier> modifiers;
    private ArrayList<Product> products;

    public ModifierPagerAdapter(ModifierMode mode, Product product, ArrayList<Modifier> modifiers, ArrayList<ModifierOption> modifierOptions,
                                int maxNumToShowAtOnce) {
        this.mode = mode;
        orderItem = null;
        this.product = product;
        this.modifiers = modifiers;
        this.modifierOptions = modifierOptions;
        // For 7 modifiers and a maximum of 3 this is 3, and for 2 modifiers it is 2. An empty list
        // gives 0, which getCount handles before dividing.
        this.columnCount = (modifiers.size() <= maxNumToShowAtOnce) ? modifiers.size() : maxNumToShowAtOnce;
    }

    public ModifierPagerAdapter(ModifierMode mode, OrderItem orderItem, ArrayList<Modifier> modifiers, ArrayList<ModifierOption> modifierOptions,
                                int maxNumToShowAtOnce) {
        this.mode = mode;
        this.orderItem = orderItem;
        this.product = orderItem.getProduct();
        this.modifierOptions = modifierOptions;
        this.modifiers = modifiers;

        this.columnCount = (modifiers.size() <= maxNumToShowAtOnce) ? modifiers.size() : maxNumToShowAtOnce;
    }

    /**
     * Tag-mode constructor: flattens products and category contents into one list in first-seen
     * order. It keeps only regular products and skips any already present by equals. modifiers
     * stays null.
     */
    public ModifierPagerAdapter(ModifierMode mode, ArrayList<RegisterItem> menuItems) {
        this.mode = mode;
        // collect the full list of regular products.
        products = new ArrayList<>();
        for(RegisterItem menuItem : menuItems) {
            if (menuItem instanceof Product) {
                if (!products.contains(menuItem)) {
                    Product product = (Product)menuItem;
                    if (product.isRegular()) {
                        products.add(product);
                    }
                }
            } else if (menuItem instanceof MenuCategory) {
                for (Product product : ((MenuCategory)menuItem).getProducts()) {
                    if (!products.contains(product) && product.isRegular()) {
                        products.add(product);
                    }
                }
            }
        }
        Logger.debug("total num of products: " + products.size());

        this.columnCount = 1;
    }

    public void setListener(ModifierMenu.ModifierSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // In tag mode we have just one page.
        if (mode == ModifierMode.Tag) {
            return 1;
        }
        // Otherwise each page shows columnCount modifiers.
        int totalModifiers = modifiers.size();
        // No modifiers means no columns and no pages.
        if (totalModifiers == 0) {
            return 0;
        }
        // Ceiling division: 7 modifiers at 3 per page gives 1 + 6 / 3 = 3 pages, and 6 modifiers
        // gives 1 + 5 / 3 = 2.
        int numPages = 1 + (totalModifiers - 1) / columnCount;
        return numPages;
    }

    /**
     * Makes every page be recreated on the next update, so changes made in one menu
     * are redrawn in the other menus as well.
     */
    @Override
    public void notifyDataSetChanged() {
        // One reset is counted per page that getCount reports.
        pendingResets = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each POSITION_NONE answer makes the ViewPager destroy and re-instantiate that page. Once
        // the count runs out, the base class answer applies, which keeps pages unchanged.
        if (pendingResets > 0) {
            pendingResets --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout menuContainer = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.page_select_modifiers, container, false);

        RecyclerView recyclerView = menuContainer.findViewById(R.id.page_select_modifiers_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (mode == ModifierMode.Tag) {
            applyCenteredLayout(recyclerView);
            ModifierMenu menuItems = new ModifierMenu(mode, products);
            menuItems.setListener(listener);
            recyclerView.setAdapter(menuItems);

        } else {
            // A single modifier is centred instead of starting at the left edge.
            if (modifiers.size() == 1) {
                applyCenteredLayout(recyclerView);
            }
            // Page slice: page 2 with 3 per page over 7 modifiers covers index 6 up to 7, so the
            // last page can be shorter. subList returns a view backed by modifiers.
            List<Modifier> pageModifiers = modifiers.subList(
                    position* columnCount,
                    Math.min(position* columnCount + columnCount , modifiers.size())
            );
            ModifierMenu menuItems;
            // A null orderItem means the product constructor was used, so the page menu is given
            // the product instead of an item.
            if (orderItem == null) {
                menuItems = new ModifierMenu(mode, product, pageModifiers, modifierOptions);
            } else {
                menuItems = new ModifierMenu(mode, orderItem, pageModifiers, modifierOptions);
            }
            menuItems.setListener(listener);
            recyclerView.setAdapter(menuItems);
        }

        // The page view itself is the key returned to the ViewPager. That is why isViewFromObject
        // compares by identity and destroyItem removes the key as a view.
        container.addView(menuContainer);
        return menuContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    private void applyCenteredLayout(RecyclerView recyclerView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
