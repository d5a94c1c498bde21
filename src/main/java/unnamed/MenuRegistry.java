/*
 * Keeps the current menu in memory together with id-keyed indexes built from it for products,
 * service products, discounts, gift cards, tag membership and bundle constituents. Server
 * responses enter through handleMenuUpdateResponse, which applies only the settings, replaces the
 * whole menu, or merges a partial update. It then reloads order types, recomputes the BOGO flag
 * and writes the menu to a private file with Java serialization; loadMenuFromFile reads that file
 * back and rebuilds the indexes. Text searches filter a per-type cache of items, narrow the
 * previous results when the new query extends the last one, run on RxJava schedulers and deliver
 * on the main thread. Several entry points synchronize on the instance, while the add, remove and
 * lookup methods do not.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.LongSparseArray;

import com.talnorio.androidclient.model.menu.BundleItem;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.DiscountCategorySetting;
import com.talnorio.androidclient.model.menu.DiscountTagSetting;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.ITag;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MenuRegistry {
    public enum Mode {
        Register,
        Edit,
    }
    /**
     * The current menu. rebuildIndexes and loadMenuFromFile replace it outright, while partial
     * updates and applyMenuSettings change it in place. It stays null until one of those runs, so
     * methods that dereference getMenu() need a menu to have been loaded first.
     */
    private MenuUpdatesResponse menu;

    /**
     * Keys base products and their variants side by side, so a variant id resolves with one
     * lookup. The getter creates it lazily, and rebuildIndexes clears and refills it.
     */
    private LongSparseArray<Product> productsById;
    /**
     * Holds the subset of products that report isService. rebuildIndexes puts only base products
     * here, while addProduct also adds service variants.
     */
    private LongSparseArray<Product> serviceProductsById;

    private LongSparseArray<GiftCard> giftCardsById;

    /**
     * Maps a tag name to the items carrying that tag. Keys exist only for names in the menu's tag
     * list; items tagged with any other name are skipped. Categories are inserted at the front of
     * each list.
     */
    private HashMap<String, ArrayList<RegisterItem>> tagItems;
    /**
     * Maps a constituent product id to the ids of the bundles that contain it. Only
     * indexBundleConstituents writes to it, and only addProduct calls that method.
     */
    private LongSparseArray<ArrayList<Long>> bundleIndex;

    /**
     * A single Product instance shared by every custom item; getCustomItem overwrites its category
     * id on each call.
     */
    private Product customItem;

    private LongSparseArray<Discount> discountsById;

    /**
     * Indexed by ItemType ordinal. fillItemsByType builds one slot fewer than ItemType has;
     * searchProductsWithVariants appends the ProductsWithVariants slot later. An empty list counts
     * as not built.
     */
    private ArrayList<ArrayList<RegisterItem>> itemsByType;
    /**
     * Has the same layout as itemsByType, with one slot per ItemType. Each slot holds the last
     * filtered results for its type, and those results become the source when the next query
     * narrows the previous one.
     */
    private ArrayList<ArrayList<RegisterItem>> searchResults;
    /**
     * The previous query, lowercased. lastSearchWithVariants records which search method produced
     * it, so that neither search method narrows from the other's results.
     */
    private String lastSearch;
    private boolean lastSearchWithVariants;
    /**
     * True when any discount in discountsById reports isBogo. updateBogoFlag recomputes it after
     * every accepted update.
     */
    private boolean bogoAvailable;

    /**
     * Returns the first tax flagged as the default sales tax, in menu order. It logs and returns
     * null when there is no menu or no tax carries the flag.
     */
    public Tax getDefaultTax(){
        if (menu != null) {
            for (Tax tax : menu.getTaxes()) {
                if (tax.isDefaultSalesTax()) {
                    return tax;
                }
            }
        }
        Logger.debug("cannot find default tax");
        return null;
    }

    public MenuUpdatesResponse getMenu() {
        return menu;
    }

    /**
     * Only forwards the server's answer to the callback and does not apply it; the caller passes
     * the response to handleMenuUpdateResponse. A null callback drops both success and failure.
     */
    public void fetchMenu(Callback<MenuUpdatesResponse> callback) {
        MenuApi.getMenuUpdates(true, new Callback<MenuUpdatesResponse>() {
            @Override public void onResponse(Call<MenuUpdatesResponse> call, Response<MenuUpdatesResponse> response) {
                if(callback != null){
                    callback.onResponse(call, response);
                }
            }

            @Override public void onFailure(Call<MenuUpdatesResponse> call, Throwable t) {
                if(callback != null){
                    callback.onFailure(call, t);
                }
            }
        });
    }

    public long getLastMenuUpdateDate() {
        SharedPreferences preferences = talnorio.getInstance().getSharedPreferences("Merchant",
                                                                                  Context.MODE_PRIVATE);
        // Defaults to 0 when no menu sync time has been saved yet.
        long menuLastUpdateDate = preferences.getLong("lastMenuUpdateDate", 0);
        return menuLastUpdateDate;
    }

    private void saveLastMenuUpdateDate(long lastMenuUpdate) {
        Logger.debug("menu updated "+lastMenuUpdate);
        SharedPreferences preferences = talnorio.getInstance().getSharedPreferences("Merchant",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("lastMenuUpdateDate",lastMenuUpdate);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read sees the new value straight away.
        edit.apply();
    }

    /**
     * Handle menu update response.
     */
    public synchronized void handleMenuUpdateResponse(MenuUpdatesResponse response, long syncTime) {
        // Only an OK response changes state. Any other response shows its own alert, and the sync
        // time, menu and file stay as they were.
        if (response.isResponseOK()) {
            // Stored for every accepted response, including one that reports no menu change.
            saveLastMenuUpdateDate(syncTime);
            // Each code selects a path that its log names. An unmatched code changes no menu data,
            // but the order types, BOGO flag and file steps after the switch still run.
            switch (response.getMenuUpdated()){
                // Merges only discounts, printers, taxes, modifiers and service charges.
                // Categories and products stay untouched, and no MenuUpdatedEvent is posted.
                case 0: {
                    Logger.debug("no menu update");
                    applyMenuSettings(response);
                    break;
                }
                case 1: {
                    Logger.debug("full menu update");
                    // The response itself becomes the menu, and every index is rebuilt from it.
                    applyFullMenuUpdate(response);
                    EventBus.getDefault().post(new MenuUpdatedEvent());
                    break;
                }
                case 2: {
                    Logger.debug("handlePartialMenuUpdate");
                    applyPartialMenuUpdate(response);
                    EventBus.getDefault().post(new MenuUpdatedEvent());
                    break;
                }
            }
            // Runs for every accepted response, whatever the update code.
            talnorio.getInstance().getOrderManager().loadOrderTypes(response.getOrderTypes());
            // Has to follow the menu change, because it reads discountsById, which the update
            // paths have just rewritten.
            updateBogoFlag();
            // Persists the merged result so that the next loadMenuFromFile starts from it.
            saveMenuToFile();
        } else {
            response.showAlert();
        }
    }

    /**
     * Save menu to file.
     */
    public void saveMenuToFile() {
        // serializeMenu returns an empty array when serialization fails. In that case the file
        // already on disk is left in place rather than replaced.
        byte[] rawData = serializeMenu();
        if (rawData.length == 0) {
            return;
        }
        talnorio.getInstance().deleteFile("menuData");
        FileOutputStream outputStream = null;

        try {
            outputStream = talnorio.getInstance()
                                 .openFileOutput("menuData", Context.MODE_PRIVATE);
            outputStream.write(rawData);
        } catch (Exception ex) {
            Logger.debugThrowable(ex);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    Logger.debugThrowable(ex);
                }
            }
        }
    }

    /**
     * Holds the instance lock that handleMenuUpdateResponse, rebuildIndexes and the search methods
     * also take. A ConcurrentModificationException caused by an unsynchronized change while
     * writing is caught here and produces the empty result.
     */
    private synchronized byte[] serializeMenu() {
        // An empty array is the failure signal that saveMenuToFile checks.
        byte[] output = new byte[0];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeUnshared(menu);
            // ObjectOutputStream buffers its output, so it must be flushed before toByteArray;
            // without the flush the captured bytes can be incomplete.
            objectOutputStream.flush();
            output = byteArrayOutputStream.toByteArray();
            objectOutputStream.reset();
        } catch (IOException | ConcurrentModificationException ex) {
            Logger.debug(ex.toString());
        } finally {
            try {
                byteArrayOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException ex) {
                Logger.debug(ex.toString());
            }
        }
        return output;
    }


    /**
     * Load menu from file.
     */
    public synchronized void loadMenuFromFile() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = talnorio.getInstance().openFileInput("menuData");
            objectInputStream = new ObjectInputStream(fileInputStream);
            // menu is assigned only when the read succeeds, so a failed read keeps whatever menu
            // was already set, or null if none was.
            menu = (MenuUpdatesResponse) objectInputStream.readUnshared();
            if (menu == null)
                Logger.debug("loaded empty menu - assign default one.");
            else
                Logger.debug("loaded non-empty menuData");
        } catch (IOException | ClassNotFoundException ex) {
            Logger.debugThrowable(ex);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ex) {
                Logger.debugThrowable(ex);
            }

            // Runs in finally so that a missing file still leaves a non-null, empty menu. Later
            // getters such as getMenu().getCategories() depend on that.
            if (menu == null)
                menu = new MenuUpdatesResponse();

            talnorio.getInstance().getOrderManager().loadOrderTypes(menu.getOrderTypes());
            // Rebuilds indexes on the registry held by the application object, using the menu just
            // loaded or created.
            talnorio.getInstance().getMenuRegistry().rebuildIndexes(menu);
        }
    }


    private void updateBogoFlag() {
        // Scans the discount index and stops at the first BOGO discount. With no discounts the
        // flag stays false.
        bogoAvailable = false;
        for (int i = 0; i < getDiscountsById().size(); i++) {
            Discount discount = getDiscountsById().valueAt(i);
            if (discount.isBogo()) {
                bogoAvailable = true;
                break;
            }
        }
    }

    /**
     * Any value set here lasts only until the next accepted update recomputes the flag.
     */
    public void setBogoAvailable(boolean value) {
        bogoAvailable = value;
    }

    /**
     * The incoming response replaces the stored menu wholesale, so nothing from the previous menu
     * is merged.
     */
    private void applyFullMenuUpdate(MenuUpdatesResponse response) {
        rebuildIndexes(response);
    }

    /**
     * Merges a partial update into the stored menu, then rebuilds every index from that menu. The
     * order of steps matters: categories and items first, then inventory quantities, then
     * settings, then the rebuild.
     */
    private void applyPartialMenuUpdate(MenuUpdatesResponse response) {
        // Each incoming category is either deleted, new or already known. Only a known category
        // has its products, discounts and gift cards merged one item at a time.
        for (MenuCategory category : response.getCategories()) {
            // Drops the stored category's products, variants, discounts and gift cards from the
            // indexes, then removes it from both category lists. An unknown deleted category is
            // ignored.
            if (category.isDeleted()) {
                MenuCategory storedCategory = findCategoryById(category.getCategoryId());
                if (storedCategory != null) {
                    removeCategory(storedCategory);
                }
                continue;
            } else if (findCategoryById(category.getCategoryId()) == null) {
                addCategory(category);
                continue;
            }
            MenuCategory storedCategory = findCategoryById(category.getCategoryId());
            // Only the type and position are copied onto the stored category at this point; its
            // tags are replaced after its items are merged.
            storedCategory.setCategoryType(category.getCategoryType());
            storedCategory.setPositionNumber(category.getPositionNumber());
            for (Product product : category.getProducts()) {
                if (product.isDeleted()) {
                    // Only products whose base product id is 0 are removed; a deleted product with
                    // any other base product id is passed over.
                    if (product.getBaseProductId() == 0) {
                        removeItem(product);
                    }
                    continue;
                }
                if (getProductsById().get(product.getId()) == null) {
                    // addItem files the product under its own category id, which need not be the
                    // category being looped over. Products with a non-zero base product id are not
                    // added here.
                    if (product.getBaseProductId() == 0) {
                        addItem(product);
                    }
                    continue;
                }
                // Keeps the stored variant list and merges into it. contains and remove use
                // Product.equals, the same comparison findProductById relies on when it looks up a
                // variant with a Product holding only an id.
                Product storedProduct = getProductsById().get(product.getId());
                ArrayList<Product> storedVariants = storedProduct.getProductVariants();
                // Removing the stored product first clears its entries, so the incoming product
                // object replaces it in the category list and in the indexes.
                removeItem(storedProduct);
                // Variants are processed in incoming order. For example, stored [A, B] with
                // incoming [B', C, deleted A] gives [A, B'], then [A, B', C], then [B', C]. An
                // existing variant is removed and re-added, which moves the incoming copy to the
                // end.
                for (Product variant : product.getProductVariants()) {
                    if (variant.isDeleted()) {
                        storedVariants.remove(variant);
                        continue;
                    }
                    if (!storedVariants.contains(variant)) {
                        storedVariants.add(variant);
                        continue;
                    }
                    storedVariants.remove(variant);
                    storedVariants.add(variant);
                }
                product.setProductVariants(storedVariants);
                addItem(product);
            }
            // Existing discounts are updated in place with pasteTo rather than replaced, so other
            // code holding the stored object sees the change. removeItem always removes a discount
            // through the discounts category, whatever its category id.
            for (Discount discount : category.getDiscounts()) {
                if (discount.isDeleted()) {
                    removeItem(discount);
                    continue;
                }
                if (getDiscountsById().get(discount.getId()) == null) {
                    addItem(discount);
                    continue;
                }
                discount.pasteTo(getDiscountsById().get(discount.getId()));
            }
            // Follows the same delete, add or paste-in-place rule as discounts, keyed by gift card
            // id.
            for (GiftCard giftCard : category.getGiftCards()) {
                if (giftCard.isDeleted()) {
                    removeItem(giftCard);
                    continue;
                }
                if (getGiftCardsById().get(giftCard.getId()) == null) {
                    addItem(giftCard);
                    continue;
                }
                giftCard.pasteTo(getGiftCardsById().get(giftCard.getId()));
            }
            storedCategory.setTags(category.getTags());
        }
        // Runs after the category merge, so that products added above can already be found.
        // Bundles are skipped and keep their own quantity.
        for(InventoryProduct inventoryProduct : response.getInventories()){
            Product product = findProductById(inventoryProduct.getId());
            if(product != null && !product.isBundle()){
                product.setQuantity(inventoryProduct.getQuantity());
            }
        }
        applyMenuSettings(response);

        // Rebuilds from the merged stored menu. This re-sorts the categories and recreates both
        // synthetic discounts categories and the tag categories; without it the indexes would miss
        // the merged changes.
        rebuildIndexes(getMenu());
    }

    /**
     * Does nothing until a menu has been loaded.
     */
    private void applyMenuSettings(MenuUpdatesResponse response) {
        if (menu != null) {
            // Reconciles discounts by mark and sweep: every stored discount is marked deleted,
            // each one present in the response is unmarked and updated, and the sweep below drops
            // any still marked. For example, stored {1, 2} and response {2, 3} gives 1 swept, 2
            // updated and 3 added.
            for (Discount discount : getMenu().getDiscounts()) {
                discount.setIsDeleted(true);
            }
            for (Discount discount : response.getDiscounts()) {
                Discount storedDiscount = getDiscountsById().get(discount.getId());
                if (storedDiscount != null) {
                    storedDiscount.setIsDeleted(false);
                    discount.pasteTo(storedDiscount);
                    continue;
                }
                // Puts the new discount in the discounts category, so addItem finds it through
                // findCategoryById, which maps that id to the selected category.
                discount.setCategoryId(MenuCategory.DISCOUNTS_CATEGORY_ID);
                addItem(discount);
            }
            // filterInverse removes the elements for which the predicate is true, so only the
            // discounts still marked deleted leave the menu-wide list.
            CollectionUtils.filterInverse(getMenu().getDiscounts(), new Predicate<Discount>() {
                @Override
                public boolean evaluate(Discount discount) {
                    return discount.isDeleted();
                }
            });
            // Logs the taxes as they were before the response replaces them below.
            if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
                for (Tax tax : menu.getTaxes()) {
                    Logger.debug("taxName: " + tax.getTaxName() + ", isEnabled: " + tax.isEnabled() + ", isEnabledOnToGo: " + tax.isEnabledOnToGo());
                }
            }
            // The printers must be set before the printer manager refreshes, or the refresh would
            // read the old list. The taxes, modifiers and service charges after it are replaced
            // wholesale.
            menu.setPrinters(response.getPrinters());

            talnorio.getInstance().getPrinterManager().refresh();
            menu.setTaxes(response.getTaxes());
            menu.setModifiers(response.getModifiers());
            menu.setServiceCharges(response.getServiceCharges());
        }
    }

    /**
     * Updates only the indexes, for the product and each of its variants, including the service
     * and bundle indexes. Adding the product to a category list is addItem's job.
     */
    public void addProduct(Product product) {
        getProductsById().put(product.getId(), product);
        if (product.isService()) {
            getServiceProductsById().put(product.getId(), product);
        }
        indexBundleConstituents(product);
        for (Product variant : product.getProductVariants()) {
            getProductsById().put(variant.getId(), variant);
            if (variant.isService()) {
                getServiceProductsById().put(variant.getId(), variant);
            }
            indexBundleConstituents(variant);
        }
    }

    /**
     * Adds this bundle's id under each constituent product id, with no duplicates. For example,
     * bundle 50 holding products 7 and 9 gives 7→[50] and 9→[50]; a later bundle 60 holding 7
     * makes it 7→[50, 60]. Constituents with a null id are skipped, and a list is stored only for
     * positive ids.
     */
    private void indexBundleConstituents(Product product) {
        if (product.getProductType().equals(Product.PRODUCT_TYPE_BUNDLE)) {
            for (BundleItem constituent : product.getBundleConstituents()) {
                if (constituent.getProductId() == null) {
                    continue;
                }
                ArrayList<Long> bundleIds = getBundleIndex().get(constituent.getProductId());
                if (bundleIds == null) {
                    bundleIds = new ArrayList<>();
                }
                if (!bundleIds.contains(product.getId())) {
                    bundleIds.add(product.getId());
                }
                if (constituent.getProductId() > 0) {
                    getBundleIndex().put(constituent.getProductId(), bundleIds);
                }
            }
        }
    }

    /**
     * Does nothing when the item's category is not found. Discounts also join the menu-wide list.
     * Filtered items are extended only when the category's shown list is already built (not empty);
     * an empty one is built from the category's items when it is next shown.
     */
    public void addItem(MenuItem item) {
        MenuCategory category = findCategoryById(item.getCategoryId());
        if (category == null) {
            return;
        }
        if (item instanceof Product) {
            Product product = (Product) item;
            category.getProducts().add(product);
            // The category list gets the base product only, while the indexes get both it and its
            // variants.
            addProduct(product);
        } else if (item instanceof Discount) {
            Discount discount = (Discount) item;
            category.getDiscounts().add(discount);
            // Discounts also go into the menu-wide list that findDiscountById and
            // applyMenuSettings scan.
            getMenu().getDiscounts().add(discount);
            getDiscountsById().put(discount.getId(), discount);
        } else if (item instanceof GiftCard) {
            GiftCard giftCard = (GiftCard) item;
            category.getGiftCards().add(giftCard);
            getGiftCardsById().put(giftCard.getId(), giftCard);
        }
        if (!category.getFilteredItems().isEmpty()) {
            category.getFilteredItems().add(item);
        }
    }

    public void removeItem(MenuItem item) {
        // A discount is always removed through the discounts category, which findCategoryById
        // resolves to the menu's selected category, whatever category id the discount itself
        // carries.
        if (item instanceof Discount) {
            MenuCategory category = findCategoryById(MenuCategory.DISCOUNTS_CATEGORY_ID);
            category.getDiscounts().remove(item);
            getMenu().getDiscounts().remove(item);
            getDiscountsById().remove(item.getId());
            category.getFilteredItems().remove(item);
            if (getMenu().getSelectedCategory() != null) {
                getMenu().getSelectedCategory().getDiscounts().remove(item);
                if (getMenu().getSelectedCategory().getFilteredItems() != null) {
                    getMenu().getSelectedCategory().getFilteredItems().remove(item);
                }
            }
            return;
        }
        // Any other item is found through its own category id. When that category is unknown the
        // method returns before touching any index.
        MenuCategory category = findCategoryById(item.getCategoryId());
        if (category == null) {
            return;
        }
        if (item instanceof Product) {
            category.getProducts().remove(item);
            getProductsById().remove(item.getId());
            Product product = (Product) item;
            if (product.isService()) {
                getServiceProductsById().remove(item.getId());
            }
            // Variants leave the id indexes together with their parent, because addProduct put
            // them there too.
            for (Product variant : product.getProductVariants()) {
                getProductsById().remove(variant.getId());
                if (variant.isService()) {
                    getServiceProductsById().remove(variant.getId());
                }
            }
        } else if (item instanceof GiftCard) {
            category.getGiftCards().remove(item);
            getGiftCardsById().remove(item.getId());
        }
        if (category.getFilteredItems() != null) {
            category.getFilteredItems().remove(item);
        }
    }

    /**
     * Indexes the new category's products, variants, discounts and gift cards. Only base products
     * are checked for the service index, and the bundle index is not touched. The category is
     * appended at the end of both category lists.
     */
    private void addCategory(MenuCategory category) {
        for (Product product : category.getProducts()) {
            getProductsById().put(product.getId(), product);
            if (product.isService()) {
                getServiceProductsById().put(product.getId(), product);
            }
            for (Product variant : product.getProductVariants()) {
                getProductsById().put(variant.getId(), variant);
            }
        }
        for (Discount discount : category.getDiscounts()) {
            getDiscountsById().put(discount.getId(), discount);
        }
        for (GiftCard giftCard : category.getGiftCards()) {
            getGiftCardsById().put(giftCard.getId(), giftCard);
        }
        getMenu().getCategories().add(category);
        getMenu().getSortedCategories().add(category);
    }

    /**
     * Mirrors addCategory for the product, variant, discount and gift card indexes, then removes
     * the category from both lists.
     */
    public void removeCategory(MenuCategory category) {
        for (Product product : category.getProducts()) {
            getProductsById().remove(product.getId());
            for (Product variant : product.getProductVariants()) {
                getProductsById().remove(variant.getId());
            }
        }
        for (Discount discount : category.getDiscounts()) {
            getDiscountsById().remove(discount.getId());
        }
        for (GiftCard giftCard : category.getGiftCards()) {
            getGiftCardsById().remove(giftCard.getId());
        }
        getMenu().getCategories().remove(category);
        getMenu().getSortedCategories().remove(category);
    }

    /**
     * Lazy creation, as in the index getters that follow, lets any method run before
     * rebuildIndexes without checking for null.
     */
    private LongSparseArray<GiftCard> getGiftCardsById() {
        if (giftCardsById == null) {
            giftCardsById = new LongSparseArray<>();
        }
        return giftCardsById;
    }

    public LongSparseArray<Discount> getDiscountsById() {
        if (discountsById == null) {
            discountsById = new LongSparseArray<>();
        }
        return discountsById;
    }

    public LongSparseArray<Product> getProductsById() {
        if (productsById == null) {
            productsById = new LongSparseArray<>();
        }
        return productsById;
    }

    public LongSparseArray<Product> getServiceProductsById() {
        if (serviceProductsById == null) {
            serviceProductsById = new LongSparseArray<>();
        }
        return serviceProductsById;
    }

    public HashMap<String, ArrayList<RegisterItem>> getTagItems() {
        if (tagItems == null) {
            tagItems = new HashMap<>();
        }
        return tagItems;
    }

    public LongSparseArray<ArrayList<Long>> getBundleIndex() {
        if (bundleIndex == null) {
            bundleIndex = new LongSparseArray<>();
        }
        return bundleIndex;
    }

    /**
     * Makes the response the current menu and rebuilds everything derived from it: two synthetic
     * discounts categories, category order, the id indexes, tag membership and the tag categories.
     * Any code holding the previous menu's lists keeps stale data afterwards.
     */
    public synchronized void rebuildIndexes(MenuUpdatesResponse response) {
        menu = response;
        MenuCategory allDiscountsCategory = new MenuCategory();
        allDiscountsCategory.setCategoryType("Discounts");
        allDiscountsCategory.setCategoryId(MenuCategory.DISCOUNTS_CATEGORY_ID);
        // Both synthetic categories share the discounts id and position -1.
        allDiscountsCategory.setPositionNumber(new BigDecimal(-1));
        allDiscountsCategory.setProducts(new ArrayList<>());
        allDiscountsCategory.setGiftCards(new ArrayList<>());
        ArrayList<Discount> discountListAll = new ArrayList<>();

        for (Discount discount : response.getDiscounts()) {
            // Loyalty discounts are left out of the shown discounts category, but the loop at the
            // end still indexes them by id.
            if (!discount.getDiscountCategory().equals("LoyaltyDiscount") && !discount.getDiscountCategory().equals("OtherLoyaltyDiscount")) { //loyalty is not shown on menu
                discountListAll.add(discount);
            }
        }
        allDiscountsCategory.setDiscounts(discountListAll);
        MenuCategory nonAutomaticCategory = new MenuCategory();
        nonAutomaticCategory.setCategoryType("Discounts");
        nonAutomaticCategory.setCategoryId(MenuCategory.DISCOUNTS_CATEGORY_ID);
        nonAutomaticCategory.setPositionNumber(new BigDecimal(-1));
        nonAutomaticCategory.setProducts(new ArrayList<>());
        nonAutomaticCategory.setGiftCards(new ArrayList<>());
        nonAutomaticCategory.setDiscounts(new ArrayList<>());

        // The focused category is the subset of the shown discounts that are not automatic.
        for (Discount discount : allDiscountsCategory.getDiscounts()) {
            if (!discount.isAutomatic()) {
                nonAutomaticCategory.getDiscounts().add(discount);
            }
        }
        // A shallow copy of the category list is passed, so whatever sortCategories does to its
        // argument leaves getCategories' own list untouched.
        response.sortCategories((ArrayList<MenuCategory>) response.getCategories()
                                                                  .clone(), MerchantData.MenuSortType.Positions);
        // findCategoryById maps the discounts id to this selected category, so addItem and
        // removeItem act on the all-discounts list for discounts.
        response.setSelectedCategory(allDiscountsCategory);
        response.setFocusedCategory(nonAutomaticCategory);
        Logger.debug("Regenerating dictionaries");
        getProductsById().clear();
        getServiceProductsById().clear();
        getDiscountsById().clear();
        getGiftCardsById().clear();
        getTagItems().clear();
        // Leaves the list empty, which ensureItemsByType treats as not built, so the next use
        // refills it from the new menu.
        getItemsByType().clear();
        // Creates one empty list per menu tag name, so only those names can collect items below.
        // Tags that share a name share one list.
        for (Tag tag : response.getTags()) {
            ArrayList<RegisterItem> relatedItems = new ArrayList<>();
            // The getTagItems() call just above has already created the field, so using it
            // directly cannot hit null.
            tagItems.put(tag.getName(), relatedItems);
        }

        for (MenuCategory category : response.getCategories()) {
            for (Product product : category.getProducts()) {
                getProductsById().put(product.getId(), product);
                if (product.isService()) {
                    getServiceProductsById().put(product.getId(), product);
                }
                for (Product variant : product.getProductVariants()) {
                    // Variants without an id are skipped, and variants are never added to the
                    // service index here.
                    if (variant.getId() == null) {
                        continue;
                    }
                    productsById.put(variant.getId(), variant);
                }
                for (Tag productTag : product.getTags()) {
                    String tagName = productTag.getName();
                    if (tagName == null) {
                        continue;
                    }
                    ArrayList<RegisterItem> tagProducts = getTagItems().get(tagName);
                    if (tagProducts == null) {
                        continue;
                    }
                    tagProducts.add(product);
                }
            }
            for (GiftCard giftCard : category.getGiftCards()) {
                getGiftCardsById().put(giftCard.getId(), giftCard);
            }

            for (Tag productTag : category.getTags()) {
                String tagName = productTag.getName();
                if (tagName == null) {
                    continue;
                }
                ArrayList<RegisterItem> tagProducts = getTagItems().get(tagName);
                if (tagProducts == null) {
                    continue;
                }
                // Inserting at index 0 puts categories ahead of products in each tag's list, with
                // later categories ahead of earlier ones.
                tagProducts.add(0, category);
            }
        }
        // Has to run after the tag lists are filled, because it builds one category per non-empty
        // list.
        buildTagCategories();
        // Indexes every discount in the response, including the loyalty ones left out of the shown
        // category.
        for (Discount discount : response.getDiscounts()) {
            getDiscountsById().put(discount.getId(), discount);
        }
        Logger.debug("Finished creating dictionary for menu");
    }

    /**
     * Counts products in the id index that are base products and not deleted; variants fail the
     * isBaseProduct test. With an empty index the result is 0.
     */
    public Integer countBaseProducts() {
        Integer baseProductCount = 0;
        for (int i = 0; i < getProductsById().size(); ++i) {
            Product product = getProductsById().valueAt(i);
            if (product.isBaseProduct() && !product.isDeleted()) {
                baseProductCount++;
            }
        }
        return baseProductCount;
    }

    /**
     * Adds one synthetic category per tag that has at least one item, carrying the tags category
     * id and the tag name as its type. Tags with empty lists get no category.
     */
    private void buildTagCategories() {
        ArrayList<MenuCategory> visibleMenuCategories = new ArrayList<>();
        menu.fillVisibleCategories(visibleMenuCategories);
        for (String tagName : getTagItems().keySet()) {
            ArrayList<RegisterItem> relatedItems = getTagItems().get(tagName);
            if (relatedItems == null) {
                continue;
            }
            if (relatedItems.size() > 0) {
                MenuCategory category = new MenuCategory();
                category.setCategoryType(tagName);
                category.setCategoryId(MenuCategory.TAGS_CATEGORY_ID);
                // The tag's item list becomes the category's filtered items, and its Product
                // entries become the category's products; category entries in the list are not
                // counted as products.
                category.setFilteredItems(relatedItems);
                ArrayList<RegisterItem> categoryItems = category.getFilteredItems();
                ArrayList<Product> products = new ArrayList<>();
                for (RegisterItem item : categoryItems) {
                    if (item instanceof Product) {
                        products.add((Product) item);
                    }
                }
                category.setProducts(products);
                menu.getVisibleCategories().add(category);
            }
        }
        // HashMap key order is unspecified, but this sort fixes the final order. It is stable, so
        // categories with equal types keep their insertion order.
        Collections.sort(menu.getVisibleCategories(), (MenuRegistry::compareCategoryType));
    }

    /**
     * Uses case-sensitive String.compareTo, so every uppercase letter sorts before any lowercase
     * one: "Zeta" comes before "apple".
     */
    private static int compareCategoryType(MenuCategory lhs, MenuCategory rhs) {
        return lhs.getCategoryType().compareTo(rhs.getCategoryType());
    }

    /**
     * Resets only the objects reachable through the product, gift card and discount indexes.
     */
    public void resetSelectedAmount() {
        LongSparseArray<Product> productsById = getProductsById();
        LongSparseArray<Discount> discountsById = getDiscountsById();
        LongSparseArray<GiftCard> giftCardsById = getGiftCardsById();
        for (int i = 0; i < productsById.size(); i++) {
            Product product = productsById.valueAt(i);
            product.setSelectedAmount(BigDecimal.ZERO);
            product.setSelectedAmountOriginal(BigDecimal.ZERO);
        }
        for (int i = 0; i < giftCardsById.size(); i++) {
            GiftCard giftCard = giftCardsById.valueAt(i);
            giftCard.setSelectedAmount(BigDecimal.ZERO);
            giftCard.setSelectedAmountOriginal(BigDecimal.ZERO);
        }
        for (int i = 0; i < discountsById.size(); i++) {
            Discount discount = discountsById.valueAt(i);
            discount.setSelectedAmount(BigDecimal.ZERO);
            discount.setSelectedAmountOriginal(BigDecimal.ZERO);
        }
    }

    /**
     * Searches in a fixed order: the id index, then the variant lists of every indexed product,
     * then products inside modifier options. The modifier scan runs even after an earlier match,
     * and a match there is returned instead of it.
     */
    public Product findProductById(Long productId) {
        if (productId == null) {
            Logger.debug("findProductById with null identifier!");
            return null;
        }
        Product product = getProductsById().get(productId);
        if (product != null) {
            Logger.debug("product found with " + productId + " in dicts.");
            return product;
        }
        // A Product holding only the id serves as the lookup key, so indexOf depends on
        // Product.equals matching by id.
        Product variantKey = new Product();
        variantKey.setId(productId);
        LongSparseArray<Product> productsById = getProductsById();
        for (int i = 0; i < productsById.size(); ++i) {
            Product parentProduct = productsById.valueAt(i);
            if (parentProduct == null) {
                continue;
            }
            ArrayList<Product> productVariants = parentProduct.getProductVariants();
            int variantIndex = productVariants.indexOf(variantKey);
            if (variantIndex >= 0) {
                product = productVariants.get(variantIndex);
                break;
            }
        }
        if (product != null) {
            Logger.debug("Variation not found in dictionary. Recovered by looking up again.");
        }
        for (Modifier modifier : menu.getModifiers()) {
            for (ModifierOption modifierOption : modifier.getModifierOptions()) {
                Product deepProduct = modifierOption.getProduct();
                if (deepProduct != null && Objects.equals(deepProduct.getId(), productId)) {
                    Logger.debug("Found in ModifierOptions");
                    return deepProduct;
                }
            }
        }
        return product;
    }

    public GiftCard findGiftCardById(Long id) {
        return getGiftCardsById().get(id);
    }

    /**
     * Product, bundle, assembly and service lines resolve through findProductById, and gift cards
     * through their index. The custom-item check is reached only for other types. Anything else
     * gives null.
     */
    public MenuItem menuItemForOrderItem(OrderItem orderItem) {
        if (orderItem.getProductType() == RegisterItem.Type.Product || orderItem.getProductType() == RegisterItem.Type.Bundle || orderItem.getProductType() == RegisterItem.Type.Assembly || orderItem.getProductType() == RegisterItem.Type.Service) {
            return findProductById(orderItem.getProductId());
        } else if (orderItem.getProductType() == RegisterItem.Type.GiftCard) {
            return findGiftCardById(orderItem.getProductId());
        } else if (orderItem.isCustomItem()) {
            return getCustomItem(orderItem.getCategoryId());
        }
        Logger.debug("menuItemForOrderItem return null");
        return null;
    }

    /**
     * Every caller receives the same Product, so the category id from the latest call applies to
     * every holder. The default tax is applied again on each reuse.
     */
    public Product getCustomItem(Long categoryId) {
        if (customItem == null) {
            customItem = Product.customItemWithCategoryId(categoryId);
        } else {
            customItem.setCategoryId(categoryId);
            Product.setDefaultTaxForItem(customItem);
        }
        return customItem;
    }

    /**
     * Adds value to the resolved item's selected amount; for example 2 plus -1 leaves 1. The
     * ItemFlagHolder event is posted only when the item resolves.
     */
    public void addSelectedAmount(OrderItem orderItem, BigDecimal value) {
        MenuItem menuItem = menuItemForOrderItem(orderItem);
        if (menuItem != null) {
            menuItem.setSelectedAmount(menuItem.getSelectedAmount().add(value));
            EventBus.getDefault().post(new ItemFlagHolder(orderItem.getProduct(), false));
        }
    }

    public void addSelectedAmountOriginal(OrderItem orderItem, BigDecimal value) {
        MenuItem menuItem = menuItemForOrderItem(orderItem);
        if (menuItem != null) {
            menuItem.setSelectedAmountOriginal(menuItem.getSelectedAmountOriginal().add(value));
        }
    }

    /**
     * Subtracts sold quantities from in-memory stock. Regular products change only when their
     * inventory is inherited. Bundles go through each sub-item instead, and other product types
     * are left unchanged.
     */
    public void adjustInventory(OrderItem orderItem) {
        if (orderItem.getProductId() == null) {
            return;
        }
        Product product = findProductById(orderItem.getProductId());
        if (product != null) {
            boolean isInventoryInherited = product.getInventoryInherited() > 0;
            if (product.getProductType().equals(Product.PRODUCT_TYPE_REGULAR)) {
                if (isInventoryInherited) {
                    // The isBaseProduct test short-circuits, so getBaseProduct() is reached only
                    // for non-base products. Stock leaves the product itself unless its base
                    // product uses aggregated variation inventory, in which case it leaves the
                    // base product.
                    if (product.isBaseProduct() || product.getBaseProduct().getInventory() != Product.VARIATION_QUANTITY_TYPE_AGGREGATED) {
                        product.setQuantity(product.getQuantity().subtract(orderItem.getQuantity()));
                    } else {
                        product.getBaseProduct().setQuantity(product.getBaseProduct()
                                                                    .getQuantity()
                                                                    .subtract(orderItem.getQuantity()));
                    }
                }
            } else if (product.getProductType().equals(Product.PRODUCT_TYPE_BUNDLE)) {
                // Each child loses its quantity per unit times the bundle quantity; for example, 3
                // bundles with 2 per unit takes 6 from the child. Children that cannot be found
                // are skipped.
                for (OrderItem childItem : orderItem.getSubItems()) {
                    Product childProduct = findProductById(childItem.getProductId());
                    if (childProduct == null) {
                        continue;
                    }
                    boolean areChildrenInventoriesInherited = childProduct.getInventoryInherited() > 0;
                    if (areChildrenInventoriesInherited) {
                        if (childProduct.isBaseProduct() || childProduct.getBaseProduct()
                                                                        .getInventory() != Product.VARIATION_QUANTITY_TYPE_AGGREGATED) {
                            childProduct.setQuantity(childProduct.getQuantity()
                                                                 .subtract(childItem.getQuantityPerUnit()
                                                                                    .multiply(orderItem.getQuantity())));
                        } else {
                            childProduct.getBaseProduct()
                                        .setQuantity(childProduct.getBaseProduct()
                                                                 .getQuantity()
                                                                 .subtract(childItem.getQuantityPerUnit()
                                                                                    .multiply(orderItem.getQuantity())));
                        }
                    }
                }
            }
        }
    }

    public Tax findTaxById(Long taxId) {
        if (taxId == null) {
            return null;
        }
        for (Tax tax : getMenu().getTaxes()) {
            // Compares by value with compareTo, which matches equal ids even when the boxed Longs
            // are different objects.
            if (tax.getId().compareTo(taxId) == 0) {
                return tax;
            }
        }
        return null;
    }

    /**
     * True only when the merchant option is on and a non-empty tax list is entirely inclusive. For
     * example, taxes [inclusive, exclusive] give false; no menu or no taxes also give false.
     */
    public boolean isInclusiveTaxOrder() {
        ArrayList<Tax> taxes = getMenu() == null ? null : getMenu().getTaxes();
        boolean showInclusiveForOrder = talnorio.getInstance()
                                              .getAppComponent()
                                              .getMerchantData()
                                              .getShowInclusiveForOrder();
        if (showInclusiveForOrder && taxes != null && taxes.size() > 0) {
            // every tax has to be inclusive
            for (Tax tax : taxes) {
                if (!tax.isInclusive()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Matches the discounts id to the menu's selected category, which rebuildIndexes sets to the
     * all-discounts category. Other ids are searched linearly in the category list, so the
     * synthetic tag categories in the visible list are not found. A null id returns null.
     */
    public MenuCategory findCategoryById(Long categoryId) {
        MenuCategory result = null;
        if (categoryId != null) {
            if (categoryId.equals(MenuCategory.DISCOUNTS_CATEGORY_ID)) {
                result = getMenu().getSelectedCategory();
            } else {
                for (MenuCategory category : getMenu().getCategories()) {
                    if (category.getCategoryId()
                                .equals(categoryId)) {
                        result = category;
                        break;
                    }
                }
            }
        }
        if (talnorio.getInstance()
                  .getAppComponent()
                  .getMerchantData()
                  .isDebugLevelDiagnose() && result == null) {
            Logger.debug("Can't find category with id " + categoryId);
        }
        return result;
    }

    public Tag findTagById(long tagId) {
        for (Tag tag : getMenu().getTags()) {
            // A tag with a null id is treated as id -1, so searching for -1 matches such tags.
            long idValue = tag.getTagId() != null ? tag.getTagId() : -1;
            if (idValue == tagId) {
                return tag;
            }
        }
        if (talnorio.getInstance()
                  .getAppComponent()
                  .getMerchantData()
                  .isDebugLevelDiagnose()) {
            Logger.debug("Can't find tag with id " + tagId);
        }
        return null;
    }

    /**
     * Scans the menu-wide discount list rather than discountsById. Objects.equals lets a null id
     * match a discount whose id is null.
     */
    public Discount findDiscountById(Long discountId) {
        for (Discount discount : getMenu().getDiscounts()) {
            if (Objects.equals(discount.getId(), discountId)) {
                return discount;
            }
        }
        return null;
    }

    public Modifier findModifierByCategoryId(Long categoryId) {
        Modifier modifier = null;
        // categoryId is unboxed here, so it must not be null. Zero or negative ids return null
        // without scanning.
        if (categoryId > 0) {
            for (Modifier modifierItem : getMenu().getModifiers()) {
                if (modifierItem.getCategoryId()
                                .equals(categoryId)) {
                    modifier = modifierItem;
                    break;
                }
            }
        }
        return modifier;
    }

    /**
     * Check whether the discount can be applied to the given order item.
     */
    public boolean isDiscountApplicable(Discount discount, OrderItem newItem) {
        // The check order matters. An automatic discount that is inactive at the item's client
        // creation time is rejected before any redemption rule is considered.
        Date createdOnClient = DateFormats.fromUnixSeconds(newItem.getCreatedOnClient());
        if (discount.isAutomatic() && !discount.isActiveWithDate(createdOnClient)) {
            return false;
        }

        // A non-zero all-categories setting accepts every item.
        if (discount.getRedemptionAllCategory() != 0) {
            return true;
        }

        // A variant is judged by its base product's tags; other products are judged by their own
        // tags. The result can be null when the line has no product.
        Product data = (newItem.getProduct() == null || newItem.getProduct()
                                                               .getBaseProduct() == null) ? newItem.getProduct() : newItem.getProduct()
                                                                                                                          .getBaseProduct();
        if (discount.getRedemptionAllTags() > 0 && data != null && data.getTags().size() > 0) {
            return true;
        }

        // A category setting matches only when it is enabled and its id equals the order line's
        // category id.
        for (DiscountCategorySetting categorySetting : discount.getCategoryRedemptionSettings()) {
            if (categorySetting.isEnabled() != 0 && categorySetting.getCategoryId()
                                                                   .equals(newItem.getCategoryId())) {
                return true;
            }
        }

        for (DiscountTagSetting tagSetting : discount.getTagRedemptionSettings()) {
            if (tagSetting.isEnabled() == 0) {
                continue;
            }

            // Checks the product's tags first, then the tags of the line's category, for each
            // enabled tag setting.
            Tag availableTag = data == null ? null : IterableUtils.find(data.getTags(), tag -> tagSettingMatchesTag(tagSetting, tag));

            if (availableTag != null) {
                return true;
            }
            MenuCategory tagCategory = talnorio.getInstance()
                                             .getMenuRegistry()
                                             .findCategoryById(newItem.getCategoryId());
            Tag findedTag = IterableUtils.find(tagCategory.getTags(), tag -> tagSettingMatchesItemTag(tagSetting, tag));

            if (findedTag != null) {
                return true;
            }

        }

        return false;
    }

    /**
     * Compares tag ids by value with compareTo; tagSettingMatchesItemTag below applies the same
     * test.
     */
    private static boolean tagSettingMatchesTag(DiscountTagSetting tagSetting, Tag tag) {
        return tag.getTagId()
                  .compareTo(tagSetting.getTagId()) == 0;
    }

    private static boolean tagSettingMatchesItemTag(DiscountTagSetting tagSetting, Tag tag) {
        return tag.getTagId()
                  .compareTo(tagSetting.getTagId()) == 0;
    }


    public boolean isDiscountAppliedTo(OrderItem item, OrderItem otherItem) {
        boolean result = false;
        // Gratuity lines never receive a discount.
        if (otherItem.isTypeGratuity()) {
            return false;
        }

        // is loyalty discount?
        if (item.getDiscountId() != null && item.getDiscountCategory() != null && (item.getDiscountCategory()
                                                                                       .equals(MenuCategory.LOYALTY_CATEGORY_ID) || (item.getDiscountId()
                                                                                                                                         .equals(
                                                                                                                                                 0L) && item.getDiscountCategory()
                                                                                                                                                            .equals(
                                                                                                                                                                    MenuCategory.PREMIUM_LOYALTY_CATEGORY_ID)))) {
            result = true;
            return result;
        }
        // With no categories and no tags, nothing can match, so the method answers false before
        // looking at the discount.
        if (getMenu().getCategories().size() == 0 && getMenu().getTags().size() == 0) {
            return false;
        }
        // Lines of discount type "BP" or "BC" apply only to items whose BOGO redemption quantity
        // equals one and whose BOGO id equals this line's discount id.
        if (item.getDiscountType().equals("BP") || item.getDiscountType().equals("BC")) {
            result = otherItem.getMeta().getBogoRedemptionQuantity() != null && BigDecimalKt.equalTo(otherItem.getMeta().getBogoRedemptionQuantity(),
                                             BigDecimal.ONE) && otherItem.getMeta()
                                                                         .getBogoId()
                                                                         .equals(item.getDiscountId());
        } else {
            // Any other type goes through the stored discount's redemption rules; an unknown
            // discount id gives false.
            Discount discount = findDiscountById(item.getDiscountId());
            if (discount != null) {
                result = isDiscountApplicable(discount, otherItem);
            }
        }
        return result;
    }

    /**
     * True when every bundle containing the product has exactly one constituent; for example,
     * product 7 in bundles 50 (one constituent) and 60 (two) gives false. The product must have an
     * entry in the bundle index, because the list is used without a null check.
     */
    public boolean isSingleConstituentBundle(Long productId) {
        ArrayList<Long> bundlesIds = getBundleIndex().get(productId);
        for (Long bundleId : bundlesIds) {
            Product product = getProductsById().get(bundleId);
            if (product.getBundleConstituents().size() != 1) {
                return false;
            }
        }
        return true;
    }

    private ArrayList<ArrayList<RegisterItem>> getItemsByType() {
        ensureItemsByType();
        return itemsByType;
    }

    /**
     * Returns the field without building it, so it can be null; searchItemsInternal calls it right
     * after rebuildAllItems has set it.
     */
    private ArrayList<ArrayList<RegisterItem>> getCachedItemsByType() {
        return itemsByType;
    }

    private ArrayList<MenuCategory> getMenuCategories() {
        return getMenu().getCategories();
    }

    private ArrayList<MenuCategory> getAllMenuCategories() {
        return getMenu().getDisplayedCategories();
    }

    /**
     * Rebuilds from the displayed categories and replaces whatever ensureItemsByType built from
     * getCategories.
     */
    private synchronized void rebuildAllItems() {
        fillItemsByType(getAllMenuCategories());
    }

    private synchronized void ensureItemsByType() {
        // Builds only when the cache is missing or empty, so a cache that is present is reused
        // even if the menu has changed since.
        if (itemsByType != null && itemsByType.size() != 0) {
            return;
        }
        fillItemsByType(getMenuCategories());
    }

    private void fillItemsByType(ArrayList<MenuCategory> categories) {
        // Five slots are created, one per ItemType except ProductsWithVariants, which is the last
        // ordinal; ordinals therefore index the slots directly.
        int count = ItemType.values().length - 1; // ignore products with variants
        itemsByType = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            itemsByType.add(i, new ArrayList<RegisterItem>());
        }
        ArrayList<RegisterItem> discounts = itemsByType.get(ItemType.Discounts.ordinal());
        ArrayList<RegisterItem> products = itemsByType.get(ItemType.Products.ordinal());
        ArrayList<RegisterItem> giftCards = itemsByType.get(ItemType.GiftCards.ordinal());
        ArrayList<RegisterItem> categoryArray = itemsByType.get(ItemType.Categories.ordinal());
        ArrayList<RegisterItem> tagArray = itemsByType.get(ItemType.Tags.ordinal());
        for (MenuCategory category : categories) {
            products.addAll(category.getProducts());
            discounts.addAll(category.getDiscounts());
            giftCards.addAll(category.getGiftCards());
            // The synthetic discounts category supplies its discounts but is not listed as a
            // category itself.
            if (!category.isDiscountsCategory()) {
                categoryArray.add(category);
            }
        }
        tagArray.addAll(getMenu().getTags());
        discounts.addAll(getMenu().getDiscounts());
    }

    private void subscribeSearch(Single<ArrayList<RegisterItem>> single, SingleObserver<? super ArrayList<RegisterItem>> callback) {
        // The search runs on the I/O scheduler and the result arrives on the Android main thread.
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    private void runSearchOn(String query, SingleEmitter<ArrayList<RegisterItem>> emitter) throws Exception {
        emitter.onSuccess(searchItemsInternal(query));
    }

    public void searchItems(final String query, SingleObserver<? super ArrayList<RegisterItem>> callback) {
        subscribeSearch(Single.create(emitter -> runSearchOn(query, emitter)),
                        callback
        );
    }

    /**
     * Created lazily with one slot per ItemType. Searches replace slots with new lists rather than
     * editing them.
     */
    public ArrayList<ArrayList<RegisterItem>> getSearchResults() {
        if (searchResults == null) {
            searchResults = new ArrayList<>();
            for (int i = 0; i < ItemType.values().length; i++) {
                searchResults.add(new ArrayList<>());
            }
        }
        return searchResults;
    }

    private synchronized ArrayList<RegisterItem> searchItemsInternal(String query) {
        String smallQuery = query.toLowerCase();
        // Narrowing applies only when the previous query came from this method. The test looks for
        // the stored lowercase text inside the query as typed, so "coff" after "cof" narrows,
        // while "Coff" after "cof" rebuilds.
        int index = lastSearch != null && !lastSearchWithVariants ? query.indexOf(lastSearch) : -1;
        lastSearch = smallQuery;
        lastSearchWithVariants = false;
        ArrayList<ArrayList<RegisterItem>> source;
        // Narrowing also needs at least two characters. Otherwise the cache is rebuilt from the
        // displayed categories and filtered in full.
        if (smallQuery.length() > 1 && index >= 0) {
            source = getSearchResults();
        } else {
            rebuildAllItems();
            source = getCachedItemsByType();
        }
        // Results are stored back into their slots, so the next narrowing query filters these
        // instead of the whole menu.
        getSearchResults().set(ItemType.Products.ordinal(), new ArrayList<>(CollectionUtils.select(source.get(ItemType.Products.ordinal()), item -> matchesProductSearch(smallQuery, item))));
        getSearchResults().set(ItemType.Discounts.ordinal(), new ArrayList<>(CollectionUtils.select(source.get(ItemType.Discounts.ordinal()), item -> matchesDiscountSearch(smallQuery, item))));
        getSearchResults().set(ItemType.GiftCards.ordinal(), new ArrayList<>(CollectionUtils.select(source.get(ItemType.GiftCards.ordinal()), item -> matchesGiftCardSearch(smallQuery, item))));
        ArrayList<RegisterItem> productSearchResults = new ArrayList<>();
        productSearchResults.addAll(getSearchResults().get(ItemType.Products.ordinal()));
        productSearchResults.addAll(getSearchResults().get(ItemType.Discounts.ordinal()));
        productSearchResults.addAll(getSearchResults().get(ItemType.GiftCards.ordinal()));
        // Products, discounts and gift cards are merged and then sorted together, by where the
        // query appears in the name and then by name.
        Collections.sort(productSearchResults, (item, item2) -> compareProductSearch(smallQuery, item, item2));

        // The category slot is stored already sorted. The tags slot is not touched by this search.
        getSearchResults().set(ItemType.Categories.ordinal(), new ArrayList<>(CollectionUtils.select(source.get(ItemType.Categories.ordinal()), item -> matchesCategorySearch(smallQuery, item))));
        Collections.sort(getSearchResults().get(ItemType.Categories.ordinal()),
                         (item, item2) -> compareCategorySearch(smallQuery, item, item2)
        );
        // The returned list places categories ahead of the sorted items.
        ArrayList<RegisterItem> allSearchResults = new ArrayList<>();
        allSearchResults.addAll(getSearchResults().get(ItemType.Categories.ordinal()));
        allSearchResults.addAll(productSearchResults);
        return allSearchResults;
    }

    /**
     * Only products with display status 0 can match. A product matches on its name, SKU or part
     * number, or on the SKU or part number of any variant; variant names are not checked.
     */
    private static boolean matchesProductSearch(String smallQuery, RegisterItem item) {
        if (item instanceof Product) {
            Product p = (Product) item;
            if (p.getDisplayStatus() != 0) {
                return false;
            }
            if (p.getName()
                 .toLowerCase()
                 .contains(smallQuery)) {
                return true;
            }
            if (p.getSkuNumber()
                 .toLowerCase()
                 .contains(smallQuery)) {
                return true;
            }
            if (p.getPartNo()
                 .toLowerCase()
                 .contains(smallQuery)) {
                return true;
            }
            for (Product variant : p.getProductVariants()) {
                if (variant.getSkuNumber()
                           .toLowerCase()
                           .contains(smallQuery)) {
                    return true;
                }
                if (variant.getPartNo()
                           .toLowerCase()
                           .contains(smallQuery)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesDiscountSearch(String query, RegisterItem item) {
        return item instanceof Discount && ((Discount) item).getName()
                                                            .toLowerCase()
                                                            .contains(query);
    }

    private static boolean matchesGiftCardSearch(String query, RegisterItem item) {
        return item instanceof GiftCard && ((GiftCard) item).getName()
                                                            .toLowerCase()
                                                            .contains(query);
    }

    /**
     * Pairs where either side is not a MenuItem compare equal. An earlier match position sorts
     * first: for query "tea", "Tea cake" (0) precedes "Green tea" (6). An item matched only by SKU
     * has position -1, so it sorts ahead of name matches.
     */
    private static int compareProductSearch(String query, RegisterItem item1, RegisterItem item2) {
        if (!(item1 instanceof MenuItem && item2 instanceof MenuItem)) {
            return 0;
        }
        int a;
        if (item1 instanceof MenuItem &&
            item2 instanceof MenuItem &&
            (a = ((MenuItem) item1).getName()
                                   .toLowerCase()
                                   .indexOf(query) - ((MenuItem) item2).getName()
                                                                       .toLowerCase()
                                                                       .indexOf(query)) != 0) {
            // Only the sign of the position difference is returned, never its size.
            return a > 0 ? 1 : -1;
        }

        // Items whose match positions are equal fall back to case-insensitive name order.
        return ((MenuItem) item1).getName()
                                 .toLowerCase()
                                 .compareTo(((MenuItem) item2).getName()
                                                              .toLowerCase());
    }

    /**
     * A category matches on its category type text, which serves as its displayed name here.
     */
    private static boolean matchesCategorySearch(String query, RegisterItem item) {
        return item instanceof MenuCategory && ((MenuCategory) item).getCategoryType()
                                                                    .toLowerCase()
                                                                    .contains(query);
    }

    /**
     * Uses the same ordering as compareProductSearch, applied to category types.
     */
    private static int compareCategorySearch(String query, RegisterItem item1, RegisterItem item2) {
        if (!(item1 instanceof MenuCategory && item2 instanceof MenuCategory)) {
            return 0;
        }
        int a;
        if (item1 instanceof MenuCategory &&
            item2 instanceof MenuCategory &&
            (a = ((MenuCategory) item1).getCategoryType()
                                       .toLowerCase()
                                       .indexOf(query) - ((MenuCategory) item2).getCategoryType()
                                                                               .toLowerCase()
                                                                               .indexOf(query)) != 0) {
            return a > 0 ? 1 : -1;
        }

        return ((MenuCategory) item1).getCategoryType()
                                     .toLowerCase()
                                     .compareTo(((MenuCategory) item2).getCategoryType()
                                                                      .toLowerCase());
    }


    /**
     * On first use, appends the ProductsWithVariants slot holding every indexed product, variants
     * included. isService searches assembly constituents. Otherwise it searches bundle
     * constituents plus tags; the tags slot is left as is in service mode. Narrowing follows the
     * same rule as searchItemsInternal, but only after a previous variant search.
     */
    public synchronized ArrayList<RegisterItem> searchProductsWithVariants(String query, boolean isService) {
        String smallQuery = query.toLowerCase();

        // The slot is appended only while the cache has fewer than six slots. After
        // rebuildAllItems replaces the cache with five slots, the next call appends a fresh slot
        // built from the current product index.
        if (getItemsByType().size() < ItemType.ProductsWithVariants.ordinal() + 1) {
            ArrayList<RegisterItem> allProducts = new ArrayList<>();
            for (int i = 0; i < productsById.size(); i++) {
                allProducts.add(productsById.get(productsById.keyAt(i)));
            }
            itemsByType.add(allProducts);
        }

        int index = lastSearch != null && lastSearchWithVariants ? query.indexOf(lastSearch) : -1;
        lastSearch = smallQuery;
        lastSearchWithVariants = true;
        ArrayList<ArrayList<RegisterItem>> sourceItems = smallQuery.length() > 1 && index >= 0 ? getSearchResults() : getItemsByType();
        if (isService) {
            // Service mode keeps only assembly constituents that match by name with modifier
            // options, SKU or part number.
            getSearchResults().set(ItemType.ProductsWithVariants.ordinal(),
                                   new ArrayList<>(CollectionUtils.select(sourceItems.get(ItemType.ProductsWithVariants.ordinal()), item -> matchesAssemblyConstituent(smallQuery, item)))
            );
        } else {
            getSearchResults().set(ItemType.ProductsWithVariants.ordinal(),
                                   new ArrayList<>(CollectionUtils.select(sourceItems.get(ItemType.ProductsWithVariants.ordinal()), item -> matchesBundleConstituent(smallQuery, item)))
            );
            Logger.debug("TEST");
            // The tags slot of itemsByType holds the menu's tags that fillItemsByType copied in.
            getSearchResults().set(ItemType.Tags.ordinal(),
                                   new ArrayList<>(CollectionUtils.select(sourceItems.get(ItemType.Tags.ordinal()), item -> matchesTagSearch(smallQuery, item)))
            );
        }
        // Copies the stored slot, so sorting the returned list leaves the saved results in their
        // original order for the next narrowing.
        ArrayList<RegisterItem> searchResults = new ArrayList<>(getSearchResults().get(ItemType.ProductsWithVariants.ordinal()));
        if (!isService) {
            searchResults.addAll(getSearchResults().get(ItemType.Tags.ordinal()));
        }
        // Pairs where either side is not a MenuItem compare equal, so those entries keep their
        // relative order in the stable sort.
        Collections.sort(searchResults, (item1, item2) -> compareItemSearch(smallQuery, item1, item2));
        return searchResults;
    }

    private static boolean matchesAssemblyConstituent(String query, RegisterItem item) {
        return item instanceof Product && ((Product) item).isAssemblyConstituent() && (((Product) item).getNameWithModifierOptions()
                                                                                                      .toLowerCase()
                                                                                                      .contains(
                                                                                                              query) || ((Product) item).getSkuNumber()
                                                                                                                                        .toLowerCase()
                                                                                                                                        .contains(query) || ((Product) item).getPartNo()
                                                                                                                                                                            .toLowerCase()
                                                                                                                                                                            .contains(
                                                                                                                                                                                    query));
    }

    private static boolean matchesBundleConstituent(String query, RegisterItem item) {
        return item instanceof Product && ((Product) item).isBundleConstituent() && (((Product) item).getNameWithModifierOptions()
                                                                                                     .toLowerCase()
                                                                                                     .contains(
                                                                                                             query) || ((Product) item).getSkuNumber()
                                                                                                                                       .toLowerCase()
                                                                                                                                       .contains(query) || ((Product) item).getPartNo()
                                                                                                                                                                           .toLowerCase()
                                                                                                                                                                           .contains(
                                                                                                                                                                                   query));
    }

    private static boolean matchesTagSearch(String query, RegisterItem item) {
        return item instanceof Tag && ((Tag) item).getName()
                                                  .toLowerCase()
                                                  .contains(query);
    }

    /**
     * Orders by match position, then by lowercase name, as compareProductSearch does.
     */
    private static int compareItemSearch(String query, RegisterItem item1, RegisterItem item2) {
        if (!(item1 instanceof MenuItem && item2 instanceof MenuItem)) {
            return 0;
        }
        int a;
        if (item1 instanceof MenuItem &&
            item2 instanceof MenuItem &&
            (a = ((MenuItem) item1).getName()
                                   .toLowerCase()
                                   .indexOf(query) - ((MenuItem) item2).getName()
                                                                       .toLowerCase()
                                                                       .indexOf(query)) != 0) {
            return a > 0 ? 1 : -1;
        }

        return ((MenuItem) item1).getName()
                                 .toLowerCase()
                                 .compareTo(((MenuItem) item2).getName()
                                                              .toLowerCase());
    }

    /**
     * Runs a full text search with an empty query on the computation scheduler, emits each result
     * on its own, and passes on those carrying the tag. Because lastSearch becomes the empty
     * string, which every query contains, the next searchItemsInternal call of two or more
     * characters narrows from these full results.
     */
    public void searchByTag(final Tag tag, Observer<? super Object> onNext) {
        createSearchObservable("",
                               query -> searchItemsInternal(query)
        ).flatMap(Observable::fromIterable)
         .filter(tagFilter(tag))
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(onNext);
    }

    private io.reactivex.functions.Predicate<? super Object> tagFilter(final Tag tag) {
        return object -> tagMatches(tag, object);
    }

    /**
     * Only objects implementing ITag can match, and Tag.equals decides the comparison.
     */
    private static boolean tagMatches(Tag tag, Object object) throws Exception {
        if (!(object instanceof ITag)) {
            return false;
        }
        for (Tag searchItemTag : ((ITag) object).getTags()) {
            if (Objects.equals(searchItemTag, tag)) {
                return true;
            }
        }
        return false;
    }

    private Observable<ArrayList<RegisterItem>> createSearchObservable(final String query, final io.reactivex.functions.Function<String, ArrayList<RegisterItem>> function) {
        // Emits one value; the mapping function runs on the computation scheduler.
        return Observable.just(query).subscribeOn(Schedulers.computation()).map(function);
    }

    /**
     * Treats the query as an exact barcode rather than running a text search, and delivers the
     * result list on the main thread.
     */
    public void searchItemsAsync(String query, Observer<ArrayList<RegisterItem>> onNext) {
        createSearchObservable(query, this::findItemByBarcode
        ).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(onNext);
    }

    /**
     * Returns at most one item. The first product, in id order, whose part number equals the
     * barcode exactly, case included, is returned; only when no product matches are discount codes
     * compared the same way.
     */
    private ArrayList<RegisterItem> findItemByBarcode(String barcode) {
        ArrayList<RegisterItem> searchResults = new ArrayList<>();
        for (int i = 0; i < getProductsById().size(); ++i) {
            Long key = getProductsById().keyAt(i);
            Product product = getProductsById().get(key);
            if (product.getPartNo()
                       .equals(barcode)) {
                Logger.debug("found product " + product.getName() + "by barcode " + barcode);
                searchResults.add(product);
                break;
            }
        }
        if (searchResults.size() == 0) {
            for (int i = 0; i < getDiscountsById().size(); ++i) {
                long key = getDiscountsById().keyAt(i);
                Discount discount = getDiscountsById().get(key);
                if (discount.getDiscountCode()
                            .equals(barcode)) {
                    Logger.debug("found discount " + discount.getName() + "by barcode " + barcode);
                    searchResults.add(discount);
                    return searchResults;
                }
            }
        }
        return searchResults;
    }


    /**
     * Ordinals index the slots of itemsByType and searchResults, so the order of these constants
     * matters. ProductsWithVariants must remain last, because fillItemsByType builds one slot
     * fewer than there are constants and the variant search appends that slot.
     */
    public enum ItemType {
        Products,
        Discounts,
        GiftCards,
        Categories,
        Tags,
        ProductsWithVariants,
    }
}
