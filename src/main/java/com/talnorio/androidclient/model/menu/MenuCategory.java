/*
 * Models a menu category read through Gson and builds the list of entries the menu shows for it.
 * Standard categories fill a cached filtered list from their products, discounts and gift cards.
 * filterAllItems then narrows that list by visibility, using the merchant's filter setting and the
 * register mode. sortAllItems runs that filter first and then orders the list with one of three
 * comparators. Search, grid and tag categories are recognised by fixed negative ids and keep
 * whatever list was handed to setFilteredItems.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import unnamed.MenuRegistry;

public class MenuCategory extends RegisterItem implements ITag, Serializable {

    /**
     * Reserved ids for built-in categories; isDiscountsCategory, isSearchCategory, isGridCategory
     * and isTagCategory each test getCategoryId against one of them.
     */
    public static final Long KEYPAD_CATEGORY_ID = -8L;
    public static final Long TAGS_CATEGORY_ID = -7L;
    public static final Long CATEGORIES_CATEGORY_ID = -6L;
    public static final Long SEARCH_CATEGORY_ID = -5L;
    public static final Long DISCOUNTS_CATEGORY_ID = -1L;
    public static final Long LOYALTY_CATEGORY_ID = 2L;
    public static final Long PREMIUM_LOYALTY_CATEGORY_ID = 4L;
    @Expose
    @SerializedName("id")
    private Long     categoryId;
    @Expose
    @SerializedName("merchantId")
    private Long     merchantId;
    @Expose
    @SerializedName("categoryType")
    private String   categoryType;
    @Expose
    @SerializedName("isDeleted")
    private Boolean  isDeleted;
    @Expose
    @SerializedName("tags")
    private ArrayList<Tag>      tags;
    @Expose
    @SerializedName("productInfo")
    private ArrayList<Product>  products;
    @Expose
    @SerializedName("discountInfo")
    private ArrayList<Discount> discounts;
    @Expose
    @SerializedName("giftCardInfo")
    private ArrayList<GiftCard> giftCards;
    @Expose
    @SerializedName("positionNumber")
    private BigDecimal positionNumber;
    @Expose
    @SerializedName("displayStatus")
    private int      displayStatus;
    @Expose
    @SerializedName("iconName")
    private String   iconName;



    /**
     * Derived display list rebuilt by filterAllItems and ordered by sortAllItems; it mixes
     * categories and menu items, so entries must be type-checked before casting.
     */
    private ArrayList<RegisterItem> filteredItems;

    public String getCategoryType() {
        // A missing name is replaced by the localized NewCategory string and stored, so the
        // comparators and toString never get null from this getter.
        if (categoryType == null) {
            categoryType = talnorio.getInstance().getString(R.string.NewCategory);
        }
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }


    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Long getCategoryId() {
        // A null id reads as -1, which equals DISCOUNTS_CATEGORY_ID, so isDiscountsCategory is
        // true for a category with no id yet.
        return categoryId == null ? -1L : categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }


    public Long getMerchantId() {
        return merchantId;
    }


    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }


    public BigDecimal getPositionNumber() {
        // Null is stored as zero, so callers comparing positions need no null check.
        if (positionNumber == null) {
            positionNumber = BigDecimal.ZERO;
        }
        return positionNumber;
    }

    public void setPositionNumber(BigDecimal positionNumber) {
        this.positionNumber = positionNumber;
    }


    /**
     * Returns one past the position of the last filtered entry when that entry is a menu item,
     * otherwise zero; a last item at position 4 gives 5. Categories sort before items, so after a
     * position-order sort that last entry is the highest-positioned item.
     */
    BigDecimal getNewItemPosition() {

        ArrayList<RegisterItem> filteredItems = getFilteredItems();
        int size = filteredItems.size();

        if (filteredItems.isEmpty()) {
            return BigDecimal.ZERO;
        }

        final Object muItem = filteredItems.get(size - 1);
        if (muItem instanceof MenuItem) {
            return ((MenuItem) muItem).getPositionNumber().add(BigDecimal.ONE);
        } else {
            return BigDecimal.ZERO;
        }
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }


    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public ArrayList<Product> getProducts() {
        // Lazily creates and stores an empty list, so additions to the returned list stick;
        // getDiscounts, getGiftCards and getTags follow the same pattern.
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }


    public ArrayList<Discount> getDiscounts() {
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        return discounts;
    }

    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }


    public ArrayList<GiftCard> getGiftCards() {
        if (giftCards == null) {
            giftCards = new ArrayList<>();
        }
        return giftCards;
    }

    public void setGiftCards(ArrayList<GiftCard> giftCards) {
        this.giftCards = giftCards;
    }


    @Override public ArrayList<Tag> getTags() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public boolean isDiscountsCategory() {
        return getCategoryId().compareTo(DISCOUNTS_CATEGORY_ID) == 0;
    }

    public boolean isSearchCategory() {
        return getCategoryId().compareTo(SEARCH_CATEGORY_ID) == 0;
    }

    public boolean isGridCategory() {
        return getCategoryId().compareTo(CATEGORIES_CATEGORY_ID) == 0;
    }

    public boolean isTagCategory() {
        return getCategoryId().compareTo(TAGS_CATEGORY_ID) == 0;
    }


    /**
     * True for every category except search, grid and tag, including the discounts category; only
     * these categories rebuild their filtered list from products, discounts and gift cards.
     */
    public boolean isStandardMenuCategory() { return !isSearchCategory() && !isGridCategory() && !isTagCategory(); }

    // displayStatus: 0 = visible, 1 = hidden; any other value is visible to non-guest users only
    public boolean isVisible() {
        return (displayStatus == 0) ||(displayStatus != 1 &&
                !talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest());
    }



    public ArrayList<RegisterItem> getFilteredItems() {
        if (filteredItems == null ) {
            filteredItems = new ArrayList<>();
        }

        return filteredItems;
    }

    public void setFilteredItems(ArrayList<RegisterItem> filteredItems) {
        this.filteredItems = filteredItems;
    }



    /**
     * Filtering comes first because each comparator sorts the list filterAllItems leaves behind.
     * Categories always precede items. Within a kind, the search and position orders compare
     * position numbers and then names, while the Alpha order compares names only.
     */
    public void sortAllItems(MenuRegistry.Mode mode) {
        filterAllItems(mode);

        if ( isSearchCategory() ) {
            Collections.sort(getFilteredItems(), (lhs, rhs) -> {
                int result = 0;
                if ( lhs instanceof MenuCategory && rhs instanceof MenuItem) {
                    result = -1;
                } else if ( lhs instanceof MenuItem && rhs instanceof MenuCategory) {
                    result = 1;
                } else if ( lhs instanceof MenuCategory && rhs instanceof MenuCategory ) {
                    MenuCategory leftC = (MenuCategory) lhs;
                    MenuCategory rightC = (MenuCategory) rhs;
                    if ( leftC.getPositionNumber() != null && rightC.getPositionNumber() != null ) {
                        result = leftC.getPositionNumber().compareTo(rightC.getPositionNumber());
                    }

                    // Equal positions fall back to the lowercased category name, so two categories
                    // at position 2 named "Tea" and "coffee" put "coffee" first.
                    if ( result == 0 ) {
                        result = leftC.getCategoryType().toLowerCase().compareTo(rightC.getCategoryType().toLowerCase());
                    }
                } else if (lhs instanceof MenuItem && rhs instanceof MenuItem ) {
                    MenuItem leftI = (MenuItem) lhs;
                    MenuItem rightI = (MenuItem) rhs;
                    if ( leftI.getPositionNumber() != null && rightI.getPositionNumber() != null ) {
                        result = leftI.getPositionNumber().compareTo(rightI.getPositionNumber());
                    }
                    if ( result == 0 ) {
                        // Item names compare case-sensitively, so equal positions with "Tea" and
                        // "coffee" put "Tea" first because uppercase letters sort before
                        // lowercase.
                        result = leftI.getName().compareTo(rightI.getName());
                    }
                }
                return result;
            }
            );
        } else {
            // Non-search categories follow the merchant's menu sort setting: Alpha sorts by name
            // alone, any other setting by position number and then name.
            if (talnorio.getInstance().getAppComponent().getMerchantData().getMenuSortType() == MerchantData.MenuSortType.Alpha) {
                Collections.sort(getFilteredItems(), (lhs, rhs) -> {
                    int result = 0;
                    if (lhs instanceof MenuCategory && rhs instanceof MenuItem) {
                        result = -1;
                    } else if (lhs instanceof MenuItem && rhs instanceof MenuCategory) {
                        result = 1;
                    } else if (lhs instanceof MenuCategory && rhs instanceof MenuCategory) {
                        MenuCategory leftC = (MenuCategory) lhs;
                        MenuCategory rightC = (MenuCategory) rhs;
                        // Category names compare lowercased here, while item names below compare
                        // as stored.
                        result = leftC.getCategoryType().toLowerCase().compareTo(rightC.getCategoryType().toLowerCase());
                    } else if (lhs instanceof MenuItem && rhs instanceof MenuItem) {
                        MenuItem leftI = (MenuItem) lhs;
                        MenuItem rightI = (MenuItem) rhs;
                        result = leftI.getName().compareTo(rightI.getName());
                    }
                    return result;
                }
                );
            } else {
                Collections.sort(getFilteredItems(), (lhs, rhs) -> {
                    int result = 0;

                    if (lhs instanceof MenuCategory && rhs instanceof MenuItem) {
                        result = -1;
                    } else if (lhs instanceof MenuItem && rhs instanceof MenuCategory) {
                        result = 1;
                    } else if (lhs instanceof MenuCategory && rhs instanceof MenuCategory) {
                        MenuCategory leftC = (MenuCategory) lhs;
                        MenuCategory rightC = (MenuCategory) rhs;
                        result = leftC.getPositionNumber().compareTo(rightC.getPositionNumber());
                        if ( result == 0 ) {
                            // Unlike the search order, this tie-break compares category names
                            // without lowercasing.
                            result = leftC.getCategoryType().compareTo(rightC.getCategoryType());
                        }
                    } else if (lhs instanceof MenuItem && rhs instanceof MenuItem) {
                        MenuItem leftI = (MenuItem) lhs;
                        MenuItem rightI = (MenuItem) rhs;
                        result = leftI.getPositionNumber().compareTo(rightI.getPositionNumber());
                        if ( result == 0 ) {
                            result = leftI.getName().compareTo(rightI.getName());
                        }
                    }
                    return result;
                }
                );
            }
        }
    }

    /**
     * Standard categories rebuild the list from products, then discounts, then gift cards on every
     * call; other categories filter the list already set.
     */
    public void filterAllItems(MenuRegistry.Mode mode) {

        if (isStandardMenuCategory()) {
            getFilteredItems().clear();
            getFilteredItems().addAll(getProducts());
            getFilteredItems().addAll(getDiscounts());
            getFilteredItems().addAll(getGiftCards());
        }

        // An empty list is left as is, skipping the merchant lookup below.
        if ( getFilteredItems().size() == 0) {
            return;
        }

        // && binds before ||, so this reads (Edit mode and not the discounts category) or the
        // search category. Only in that case does the merchant filter setting apply: Active keeps
        // visible entries, Hidden keeps hidden ones, and any other value keeps everything.
        if (mode == MenuRegistry.Mode.Edit && !isDiscountsCategory() || isSearchCategory()) {
            switch (talnorio.getInstance().getAppComponent().getMerchantData().getMenuFilterType()) {
                case Active:
                    setFilteredItems(filteredActiveItems());
                    break;
                case Hidden:
                    setFilteredItems(filteredHiddenItems());
                    break;
                default:
                    break;
            }
        } else {
            // Outside edit mode, and for the discounts category in edit mode, only active entries
            // survive, whatever the merchant setting.
            setFilteredItems(filteredActiveItems());
        }

    }

    /**
     * Keeps visible categories, visible products and every other entry, in their original order.
     * The result is a new list, so the cached list is replaced rather than edited in place.
     */
    private ArrayList filteredActiveItems() {
        ArrayList<BaseModel> allItems = new ArrayList<>();

        for (int i = 0; i< getFilteredItems().size(); i++) {
            final BaseModel baseModel = getFilteredItems().get(i);
            if (baseModel instanceof MenuCategory) {
                if ( ((MenuCategory) baseModel).isVisible() ) {
                    allItems.add(baseModel);
                }
            } else if (baseModel instanceof MenuItem) {

                if ( baseModel instanceof Product ) {
                    if (((Product) baseModel).isVisible()) {
                        allItems.add(baseModel);
                    }
                } else {
                    allItems.add(baseModel);
                }
            } else {
                allItems.add(baseModel);
            }
        }
        return allItems;
    }


    /**
     * Keeps only categories and products whose display status is 1; every other entry, including
     * menu items that are not products, is dropped.
     */
    private ArrayList filteredHiddenItems() {
        ArrayList<BaseModel> allItems = new ArrayList<>();

        for (int i = 0; i< getFilteredItems().size(); i++) {
            final BaseModel baseModel = getFilteredItems().get(i);
            if (baseModel instanceof MenuCategory) {
                if ( ((MenuCategory) baseModel).getDisplayStatus() == 1 ) {
                    allItems.add(baseModel);
                }
            } else if ( baseModel instanceof MenuItem ) {
                if ( baseModel instanceof Product ) {
                    if (((Product) baseModel).getDisplayStatus() == 1) {
                        allItems.add(baseModel);
                    }
                }
            }
        }

        return allItems;
    }


    /**
     * Scans the products directly rather than the filtered list, so it still finds hidden products
     * after filtering has removed them from view.
     */
    public boolean hasHiddenProducts() {

        for (Product item : getProducts()) {
               if (item.getDisplayStatus() == 1) {
                   return true;
               }
        }
        return false;
    }

    @Override
    public String toString() {
        return getCategoryType();
    }

    @Override
    public int hashCode() {
        // The hash reads the raw categoryType field and leaves out products, gift cards, position
        // and icon, so categories that differ only in those hash alike. Adding a tag or a discount
        // changes the hash.
        return Objects.hash(categoryId,
                categoryType,
                merchantId,
                tags,
                discounts,
                displayStatus);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof MenuCategory)) return false;

        MenuCategory menuCategory = (MenuCategory) o;

        // Equality is decided by comparing hash codes, so two categories count as equal whenever
        // the fields hashed above produce the same value.
        return hashCode() == menuCategory.hashCode();
    }


    /**
     * Compares the raw field with Objects.equals, so a null id simply yields false.
     */
    public static boolean isSearchCategory(MenuCategory menuCategory) {
        return Objects.equals(menuCategory.categoryId, SEARCH_CATEGORY_ID);
    }


    @Override
    public Type getType() {
        return Type.Category;
    }
}
