/*
 * Holds the server's menu snapshot (categories, tags, taxes, printers, inventories, discounts,
 * service charges, modifiers and order types) as read from JSON. It also holds register-side
 * state: which categories are selected or focused, sorted, visible, or marked in a selection list.
 * Most list getters lazily replace a null list with an empty one and keep it, so later additions
 * persist. Sorting must store a list through sortCategories before sortCategoriesByPreference can
 * re-sort it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections4.CollectionUtils;

public class MenuUpdatesResponse extends BaseResponse implements Serializable {

   /**
    * Integer rather than int, so it stays null when the key is missing from the JSON.
    */
   @Expose
   @SerializedName("isMenuUpdated")
   private Integer menuUpdated;
   @Expose
   @SerializedName("categories")
   private ArrayList<MenuCategory> categories;
   @Expose
   @SerializedName("tags")
   private ArrayList<Tag> tags;
   @Expose
   @SerializedName("taxes")
   private ArrayList<Tax> taxes;
   @Expose
   @SerializedName("printers")
   private ArrayList<PrinterInfo> printers;
   @Expose
   @SerializedName("inventories")
   private ArrayList<InventoryProduct> inventories;
   @Expose
   @SerializedName("discounts")
   private ArrayList<Discount> discounts;
   @Expose
   @SerializedName("gratuities")
   private ArrayList<ServiceCharge> serviceCharges;
   /**
    * Starts as an empty list, but an explicit JSON null can still overwrite it, which is why the
    * getter also checks for null.
    */
   @Expose
   @SerializedName("modifiers")
   private ArrayList<Modifier> modifiers = new ArrayList<>();
   @Expose
   @SerializedName("orderTypes")
   private ArrayList<OrderType> orderTypes;
   /**
    * These fields carry no serialization annotations; only this class's setters and sort or fill
    * methods give them values.
    */
   private MenuCategory selectedCategory;
   private MenuCategory focusedCategory;
   private ArrayList<MenuCategory> sortedCategories;
   private ArrayList<MenuCategory> visibleCategories;
   private ArrayList<CategoryAssignment> categorySelections;

   public Integer getMenuUpdated() {
      return menuUpdated;
   }

   /**
    * The created empty list is stored in the field, so callers that add to the returned list
    * change this response's data.
    */
   public ArrayList<MenuCategory> getCategories() {
      if (categories == null) {
         categories = new ArrayList<>();
      }

      return categories;
   }

   public ArrayList<MenuCategory> getDisplayedCategories() {
      // Builds a new list on each call from the raw field, keeping categories whose display status
      // is 0 or 2 in their current order; for example, statuses [0, 1, 2] keep the first and
      // third.
      return (ArrayList<MenuCategory>)CollectionUtils.select(categories, category -> isDisplayable(category));
   }

   private static boolean isDisplayable(MenuCategory category) {
      return category.getDisplayStatus() == 0 || category.getDisplayStatus() == 2;
   }

   public void setCategories(ArrayList<MenuCategory> categories) {
      this.categories = categories;
   }

   public ArrayList<Tag> getTags() {
      if (tags == null) {
         tags = new ArrayList<>();
      }

      return tags;
   }

   public void setTags(ArrayList<Tag> tags) {
      this.tags = tags;
   }

   public ArrayList<Modifier> getModifiers() {
      if (modifiers == null) {
         modifiers = new ArrayList<>();
      }

      return modifiers;
   }

   public void setModifiers(ArrayList<Modifier> modifiers) {
      this.modifiers = modifiers;
   }

   public ArrayList<Tax> getTaxes() {
      if (taxes == null) {
         taxes = new ArrayList<>();
      }

      return taxes;
   }

   public void setTaxes(ArrayList<Tax> taxes) {
      this.taxes = taxes;
   }

   public ArrayList<PrinterInfo> getPrinters() {
      if (printers == null) {
         printers = new ArrayList<>();
      }

      return printers;
   }

   public void setPrinters(ArrayList<PrinterInfo> printers) {
      this.printers = printers;
   }

   public ArrayList<InventoryProduct> getInventories() {
      if (inventories == null) {
         inventories = new ArrayList<>();
      }

      return inventories;
   }

   public ArrayList<ServiceCharge> getServiceCharges() {
      if (serviceCharges == null) {
         serviceCharges = new ArrayList<>();
      }

      return serviceCharges;
   }

   public void setServiceCharges(ArrayList<ServiceCharge> serviceCharges) {
      this.serviceCharges = serviceCharges;
   }

   /**
    * Scans the raw field, not the lazy getter, and returns the first charge whose id equals the
    * argument; a null id or no match gives null.
    */
   public ServiceCharge findServiceChargeById(Long id) {
      if (id == null) {
         return null;
      }

      for (ServiceCharge serviceCharge : this.serviceCharges) {
         if (serviceCharge.getId().equals(id)) {
            return serviceCharge;
         }
      }

      return null;
   }

   public ArrayList<Discount> getDiscounts() {
      if (discounts == null) {
         discounts = new ArrayList<>();
      }

      return discounts;
   }

   public ArrayList<OrderType> getOrderTypes() {
      if (orderTypes == null) {
         orderTypes = new ArrayList<>();
      }

      return orderTypes;
   }

   public void setOrderTypes(ArrayList<OrderType> orderTypes) {
      this.orderTypes = orderTypes;
   }

   public MenuCategory getSelectedCategory() {
      return selectedCategory;
   }

   public void setSelectedCategory(MenuCategory category) {
      this.selectedCategory = category;
   }

   /**
    * Stays empty until sortCategories stores a list.
    */
   public ArrayList<MenuCategory> getSortedCategories() {
      if (sortedCategories == null) {
         sortedCategories = new ArrayList<>();
      }

      return sortedCategories;
   }

   /**
    * Sorts the caller's list in place and keeps that same list, not a copy, so later changes to it
    * show up in getSortedCategories. Alpha compares category types; every other sort type compares
    * position numbers.
    */
   public void sortCategories(ArrayList<MenuCategory> categories, MerchantData.MenuSortType sortType) {
      Comparator comparator;
      switch (sortType) {
         case Alpha:
            comparator = (Comparator<MenuCategory>) (left, right) -> left.getCategoryType().compareTo(right.getCategoryType());
            break;
         default:
            comparator = (Comparator<MenuCategory>) (left, right) -> left.getPositionNumber().compareTo(right.getPositionNumber());
            break;
      }

      Collections.sort(categories, comparator);
      sortedCategories = categories;
   }

   /**
    * Re-sorts the stored sortedCategories by the merchant's current sort type, using the same two
    * orderings as sortCategories; it reads the field directly, so sortCategories must have run
    * first.
    */
   public void sortCategoriesByPreference() {
      Comparator comparator;
      switch (talnorio.getInstance().getAppComponent().getMerchantData().getMenuSortType()) {
         case Alpha:
            comparator = (Comparator<MenuCategory>) (left, right) -> left.getCategoryType().compareTo(right.getCategoryType());
            break;
         default:
            comparator = (Comparator<MenuCategory>) (left, right) -> left.getPositionNumber().compareTo(right.getPositionNumber());
            break;
      }

      Collections.sort(sortedCategories, comparator);
   }

   /**
    * Built once on first call and never rebuilt. For categories with ids 7 and 9 it holds ids [-1,
    * 7, 9], all unselected; categories added later get no entry.
    */
   public ArrayList<CategoryAssignment> getCategorySelections() {
      if (categorySelections == null) {
         categorySelections = new ArrayList<>();
         categorySelections.add(new CategoryAssignment(-1L, false));

         for (MenuCategory category : getCategories()) {
            categorySelections.add(new CategoryAssignment(category.getCategoryId(), false));
         }
      }

      return categorySelections;
   }

   public MenuCategory getFocusedCategory() {
      return focusedCategory;
   }

   public void setFocusedCategory(MenuCategory category) {
      this.focusedCategory = category;
   }

   /**
    * Makes visible the list of categories shown on the register: it is filled with the displayed
    * categories, and later additions (tag categories) go into the same list.
    */
   public void fillVisibleCategories(ArrayList<MenuCategory> visible) {
      // Appends to the caller's list, keeping what it already holds, then stores that same list;
      // for example, one entry already present plus three displayed categories gives four.
      visible.addAll(getDisplayedCategories());
      visibleCategories = visible;
   }

   public ArrayList<MenuCategory> getVisibleCategories() {
      if (visibleCategories == null) {
         visibleCategories = new ArrayList<>();
      }

      return visibleCategories;
   }

   public void setVisibleCategories(ArrayList<MenuCategory> categories) {
      this.visibleCategories = categories;
   }

   /**
    * Returns the first service charge, or null when there are none; the lazy getter means this
    * never sees a null list.
    */
   public ServiceCharge getFirstServiceCharge() {
      return getServiceCharges().size() > 0 ? getServiceCharges().get(0) : null;
   }
}
