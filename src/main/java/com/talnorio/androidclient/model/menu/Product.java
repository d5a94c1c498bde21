/*
 * Models a sellable menu item as Gson reads and writes it. The same class also stands for one
 * variation of a product: a variation carries modifier options and a link back to its base
 * product, and the inherited getters fall back to that base. Several getters replace a null field
 * with a default and store it, so reading a product can change its state. Variations are built as
 * the cartesian product of the options of the product's variation modifiers, then matched against
 * existing variants by option set. Tax lists, inventory checks and option names read the shared
 * menu registry through the application singleton.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.model.tax.TaxSetting;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.UnitTypes;

/**
 * A variation is a Product whose modifierOptions list is non-empty. isBaseProduct tests only that
 * list, and the inherited getters then read baseProduct, which getProductVariants and
 * newProductVariation fill in.
 */
public class Product extends MenuItem implements ITag
{

    public static final String PRODUCT_TYPE_REGULAR = "REGULAR";
    public static final String PRODUCT_TYPE_ASSEMBLY = "ASSEMBLY";
    public static final String PRODUCT_TYPE_CUSTOM = "CUSTOM";
    public static final String PRODUCT_TYPE_BUNDLE = "BUNDLE";
    /**
     * The discount code is mixed case while the others are upper case. Every type check uses
     * String.equals, so a stored type must match this exact spelling.
     */
    public static final String PRODUCT_TYPE_DISCOUNT = "Discount";

    public static final String PRODUCT_TYPE_GIFT_CARD = "GIFTCARD";
    public static final String PRODUCT_TYPE_SERVICE = "SERVICE";

    /**
     * These codes are stored in the inventory field and equal the ordinals of
     * VariationQuantityType (0, 1, 2). Some checks compare against these constants and others
     * against the ordinals, so both must stay in step.
     */
    public static final int VARIATION_QUANTITY_TYPE_NONE = 0;
    public static final int VARIATION_QUANTITY_TYPE_PER_VARIATION = 1;
    public static final int VARIATION_QUANTITY_TYPE_AGGREGATED = 2;

    /**
     * Declaration order fixes the ordinals that isInventoryOff, isInventoryPerVariation and
     * isInventoryAggregated compare with the inventory code, so reordering the constants changes
     * their meaning.
     */
    public enum VariationQuantityType {
        None, PerVariation, Aggregated
    }

    /**
     * Built once when the class loads and held in a public HashMap, so a caller's put changes the
     * table every caller sees.
     */
    public static Map<String, Integer> typeToStringResMap = createTypeToStringPairings();

    private static Map<String, Integer>  createTypeToStringPairings()
    {
        Map<String, Integer> result = new HashMap<String, Integer>();

        result.put(PRODUCT_TYPE_REGULAR, R.string.Regular);
        result.put(PRODUCT_TYPE_CUSTOM, R.string.Custom);
        result.put(PRODUCT_TYPE_GIFT_CARD, R.string.GiftCard);
        result.put(PRODUCT_TYPE_BUNDLE, R.string.Bundle);
        result.put(PRODUCT_TYPE_ASSEMBLY, R.string.Assembly);
        result.put(PRODUCT_TYPE_DISCOUNT, R.string.Discount);
        result.put(PRODUCT_TYPE_SERVICE, R.string.Service);

        return result;
    }

    /**
     * A product counts as a custom item exactly when its productCategoryName equals this value
     * (see isCustomItem). NEW_PRODUCT_CATEGORY_NAME is what newProductWithSelectedCategory
     * assigns.
     */
    public static final String CUSTOM_PRODUCT_CATEGORY_NAME = "RootCustom";
    public static final String NEW_PRODUCT_CATEGORY_NAME = "Packages";


    @SerializedName("productType")
    @Expose
    private String productType;
    @SerializedName("price")
    @Expose
    private BigDecimal price;
    @SerializedName("productCategoryId")
    @Expose
    private Long productCategoryId;
    @SerializedName("productCategoryName")
    @Expose
    private String productCategoryName;
    @SerializedName("salesTax")
    @Expose
    private Boolean salesTax;
    @SerializedName("taxPercentage")
    @Expose
    private BigDecimal taxPercentage;
    @SerializedName("skuNumber")
    @Expose
    private String skuNumber;
    @SerializedName("quantity")
    @Expose
    private BigDecimal quantity;
    @SerializedName("cost")
    @Expose
    private BigDecimal cost;
    @SerializedName("partNo")
    @Expose
    private String partNo;
    @SerializedName("dineOut")
    @Expose
    private Boolean dineOut;
    @SerializedName("inventory")
    @Expose
    private Integer inventory;
    @SerializedName("aliasName")
    @Expose
    private String aliasName;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    /**
     * Stored under the JSON key "isVariable" as an integer. getVariable turns null into 0, and
     * isVariable treats any non-zero value as true.
     */
    @SerializedName("isVariable")
    @Expose
    private Integer variable;

    private  boolean productUpdated;
    private Product baseProduct;

    /**
     * Read by isVisible: 0 shows the product to everyone, 1 hides it from everyone, and any other
     * value shows it only when a current employee exists and is not a guest.
     */
    @SerializedName("displayStatus")
    @Expose
    private int displayStatus;


    @SerializedName("description")
    @Expose
    private String productDescription;
    @SerializedName("imageMD5")
    @Expose
    private String imageMD5;
    @SerializedName("productUnits")
    @Expose
    private ProductUnits productUnits;

    @SerializedName("bundles")
    @Expose
    private ArrayList<BundleItem> bundleConstituents;


    public boolean isKeyPadItem = false;

    @SerializedName("needsLowInventoryAlert")
    @Expose
    private Boolean needsLowInventoryAlert;
    @SerializedName("alertThreshold")
    @Expose
    private BigDecimal alertThreshold;

    @SerializedName("serviceTimeDuration")
    @Expose
    private Integer serviceTimeDuration;
    @SerializedName("beforePaddingTime")
    @Expose
    private Integer servicePaddingBefore;
    @SerializedName("afterPaddingTime")
    @Expose
    private Integer servicePaddingAfter;

    /**
     * The category id is set before setDefaultTaxForItem runs because that method matches the
     * default tax's category settings against it. The name RootCustom makes isCustomItem true, so
     * hasAvailableInventory always passes for this item.
     */
    public static Product customItemWithCategoryId(Long categoryId)
    {
        Product customItem = new Product();

        customItem.setCategoryId(categoryId);
        customItem.setProductCategoryName(CUSTOM_PRODUCT_CATEGORY_NAME);
        customItem.setProductType(PRODUCT_TYPE_REGULAR);
        customItem.setName(talnorio.getInstance().getString(R.string.CustomItem));
        customItem.setColor("Blue");
        customItem.setPositionNumber(BigDecimal.ZERO);

        customItem.setId(0L);
        customItem.setPrice(BigDecimal.ZERO);

        //set default tax
        setDefaultTaxForItem(customItem);

        return customItem;
    }



    /**
     * Leaves salesTax untouched when the registry has no default tax. Otherwise the tax's own
     * enabled flag is applied first, then replaced by the first category setting whose category id
     * equals the product's. For example, a tax enabled overall but with a disabled setting for
     * this category leaves salesTax false.
     */
    public static void setDefaultTaxForItem(Product product)
    {
        final Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();

        if (defaultTax == null)
            return;

        //set default tax values
        product.setSalesTax(defaultTax.isEnabled());

        ArrayList<TaxSetting> settings =  new ArrayList<>(CollectionUtils.select(defaultTax.getCategoryTaxSettings(), taxSetting -> taxSetting.getCategoryId().equals(product.getCategoryId())));

        if (settings.size() > 0)
            product.setSalesTax(settings.get(0).isEnabled());
    }

    /**
     * A search category is swapped for the first menu category, or null when the menu has none.
     * With null the product gets position zero and no category id.
     */
    public static Product newProductWithSelectedCategory(MenuCategory selectedCategory)
    {
        if (selectedCategory != null && selectedCategory.isSearchCategory())
        {
            selectedCategory = talnorio.getInstance().getMenuRegistry().getMenu().getCategories().size() > 0 ? talnorio.getInstance().getMenuRegistry().getMenu().getCategories().get(0) : null;
        }


        Product newProduct = new Product();



        newProduct.setAliasName("");
        if (selectedCategory != null)
        {
            newProduct.setCategoryId(selectedCategory.getCategoryId());
            newProduct.setPositionNumber(selectedCategory.getNewItemPosition());
        }
        else
            newProduct.setPositionNumber(BigDecimal.ZERO);

        newProduct.setColor("Blue");
        newProduct.setCost(BigDecimal.ZERO);
        newProduct.setPrice(BigDecimal.ZERO);
        newProduct.setDineOut(false);
        newProduct.setInventory(0);
        newProduct.setPartNo("");
        newProduct.setProductCategoryId(0L);
        newProduct.setProductCategoryName(NEW_PRODUCT_CATEGORY_NAME);
        // The default type follows the merchant: SERVICE for service merchants, REGULAR otherwise.
        newProduct.setProductType(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService() ? PRODUCT_TYPE_SERVICE : PRODUCT_TYPE_REGULAR);
        newProduct.setQuantity(BigDecimal.ONE);
        newProduct.setSkuNumber("");
        newProduct.setTaxPercentage(BigDecimal.ONE);
        final Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();
        // With no default tax salesTax stays null, which getSalesTax reads as false.
        newProduct.setSalesTax(defaultTax != null ? defaultTax.isEnabled() : null);
        newProduct.setDisplayStatus(0);

        //set default tax values
        Collection<TaxSetting> settings = defaultTax != null ? CollectionUtils.select(defaultTax.getCategoryTaxSettings(), TaxSetting::isEnabled) : new ArrayList<TaxSetting>();

        // Because settings holds only enabled entries, salesTax becomes true whenever the default
        // tax has an enabled setting for any category, whatever this product's category is.
        if (settings.size() > 0)
            newProduct.salesTax = settings.iterator().next().isEnabled();

        return  newProduct;
    }

    /**
     * Builds an unsaved variation that copies category, cost, price and sales tax from this
     * product and links back through baseProduct and baseProductId, with zero quantity and empty
     * part and SKU numbers. It is not added to productVariants and has no options yet, so it still
     * reports isBaseProduct until the caller assigns modifierOptions.
     */
    private Product newProductVariation()
    {
        Product newProductVariation = new Product();

        newProductVariation.categoryId = this.categoryId;
        newProductVariation.cost = this.cost;
        newProductVariation.price = this.price;
        newProductVariation.dineOut = false;
        newProductVariation.partNo = "";
        newProductVariation.quantity = BigDecimal.ZERO;
        newProductVariation.salesTax = this.salesTax;
        newProductVariation.skuNumber = "";
        newProductVariation.taxPercentage = BigDecimal.ZERO;
        newProductVariation.baseProduct = this;
        newProductVariation.baseProductId = this.id;
        return newProductVariation;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * A null price is replaced by zero and stored, so after this call the raw field that equals
     * compares is no longer null.
     */
    public BigDecimal getPrice() {
        if (price == null)
        {
            price = BigDecimal.ZERO;
        }

        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getProductCategoryId() {
        return productCategoryId;
    }

    public void setProductCategoryId(Long productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public String getProductCategoryName() {

        if (productCategoryName == null)
            productCategoryName = "";

        return productCategoryName;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    /**
     * Stores REGULAR when the type is missing, so every type check below treats an untyped product
     * as regular.
     */
    public String getProductType() {
        if(productType == null)
            productType = PRODUCT_TYPE_REGULAR;

        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean getSalesTax() {

        return salesTax == null ? false : salesTax;
    }

    public void setSalesTax(Boolean salesTax) {
        this.salesTax = salesTax;
    }

    public BigDecimal getTaxPercentage()
    {
        return taxPercentage;
    }

    public  void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String getSkuNumber() {
        if(skuNumber == null)
            skuNumber = "";

        return skuNumber;
    }

    public void setSkuNumber(String skuNumber) {
        this.skuNumber = skuNumber;
    }

    /**
     * Unlike getPrice, the zero is returned without being stored.
     */
    public BigDecimal getQuantity() {
        return  quantity == null ? BigDecimal.ZERO : quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public String getPartNo() {

        if(partNo == null)
            partNo = "";

        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public Boolean getDineOut() {
        return dineOut;
    }

    public void setDineOut(Boolean dineOut) {
        this.dineOut = dineOut;
    }

    /**
     * A missing inventory code is stored as 0, which isInventoryOff and hasAvailableInventory
     * treat as tracking off.
     */
    public Integer getInventory() {
        if(inventory == null)
            inventory = 0;

        return inventory;
    }

    public void setInventory(Integer inventory) {
        this.inventory = inventory;
    }





    public boolean isInventoryOff() {
        return this.getInventory().compareTo(VariationQuantityType.None.ordinal()) == 0;
    }

    public boolean isInventoryPerVariation() {
        return this.getInventory().compareTo(VariationQuantityType.PerVariation.ordinal()) == 0;
    }

    public boolean isInventoryAggregated() {
        return this.getInventory().compareTo(VariationQuantityType.Aggregated.ordinal()) == 0;
    }

    
    /**
     * For a variation this is the owning product's id. newProductVariation copies it from the
     * base's id, which is null for a base that has not been saved yet.
     */
    @SerializedName("baseProductId")
    @Expose
    private Long baseProductId;

     public Long getBaseProductId() {
        return baseProductId;
    }

    public void setBaseProductId(Long baseProductId) {
        this.baseProductId = baseProductId;
    }

    /**
     * Gson reads and writes the key spelled "modiferAssociations"; the key, not the field name,
     * must match the payload.
     */
    @SerializedName("modiferAssociations") @Expose
    private ArrayList<ModifierAssociation> modifierAssociations;

    public ArrayList<ModifierAssociation> getModifierAssociations() {
        if (modifierAssociations == null)
            modifierAssociations = new ArrayList<>();

        return modifierAssociations;
    }

    /**
     * A linear search that returns the first association with both ids equal, or null. Each stored
     * association must have a non-null modifier id and product id, because equals is called on
     * them.
     */
    public ModifierAssociation getAssociation(Long modifierId, Long productId)
    {
        for (ModifierAssociation association : getModifierAssociations())
        {
            if (association.getModifierId().equals(modifierId) && association.getProductId().equals(productId))
                return association;
        }

        return null;
    }

    /**
     * The same search over the associations removed by toggleAssociationWithModifier. That method
     * uses it to revive a removed association rather than build a new one.
     */
    public ModifierAssociation getDeletedAssociation(Long modifierId, Long productId)
    {
        for (ModifierAssociation association : getDeletedModiferAssociations())
        {
            if (association.getModifierId().equals(modifierId) && association.getProductId().equals(productId))
                return association;
        }

        return null;
    }

    public void setModifierAssociations(ArrayList<ModifierAssociation> modifierAssociations) {
        this.modifierAssociations = modifierAssociations;
    }

    @SerializedName("modifierOptions") @Expose
    private ArrayList<ModifierOption> modifierOptions;

    public ArrayList<ModifierOption> getModifierOptions() {

        if (modifierOptions == null)
            modifierOptions = new ArrayList<>();

        return modifierOptions;
    }

    public void setModifierOptions(ArrayList<ModifierOption> modifierOptions) {
        this.modifierOptions = modifierOptions;
    }

    @SerializedName("tags") @Expose
    private ArrayList<Tag> tags;

    @Override
    public ArrayList<Tag> getTags() {

        if (tags == null)
            tags = new ArrayList<>();

        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    @SerializedName("optionIds") @Expose
    private String optionIds;

    public String getOptionIds() {
        return optionIds;
    }

    public void setOptionIds(String optionIds) {
        this.optionIds = optionIds;
    }

    @SerializedName("productVariants") @Expose
    private ArrayList<Product> productVariants;

    /**
     * Besides creating the list on first use, each call links every variant that lacks a base
     * product back to this one, so variants reached through this getter can use the inherited
     * getters. The list is returned live and includes variants flagged as deleted.
     */
    public ArrayList<Product> getProductVariants() {
        if (productVariants == null)
            productVariants = new ArrayList<>();

        for (Product productVariant : productVariants)
        {
            if (productVariant.getBaseProduct() == null)
                productVariant.setBaseProduct(this);
        }

        return productVariants;
    }

    public void setProductVariants(ArrayList<Product> productVariants) {
        this.productVariants = productVariants;
    }

    public Boolean isDeleted() {
        if (isDeleted == null)
            isDeleted = false;

        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @SerializedName("taxSettings") @Expose
    private ArrayList<TaxSetting> taxSettings;

    public ArrayList<TaxSetting> getTaxSettings() {

        if (taxSettings == null)
            taxSettings = new ArrayList<>();

        return taxSettings;
    }

    public void setTaxSettings(ArrayList<TaxSetting> taxSettings) {
        this.taxSettings = taxSettings;
    }


    public boolean isVariable() {
        return getVariable() != 0;
    }

    public Integer getVariable() {
        if(variable == null)
            variable = 0;

        return variable;
    }

    public void setVariable(Integer isVariable) {
        this.variable = isVariable;
    }


    public int getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }


    public String getProductDescription() {

        if (productDescription == null)
            productDescription = "";

        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getImageMD5() {

        if (imageMD5 == null)
            imageMD5 = "";

        return imageMD5;
    }

    public ProductUnits getProductUnits() {

        if (productUnits == null)
            productUnits = new ProductUnits();

        return productUnits;
    }

    public void setProductUnits(ProductUnits productUnits) {
        this.productUnits = productUnits;
    }

    public ArrayList<BundleItem> getBundleConstituents() {
        if (bundleConstituents == null)
            bundleConstituents = new ArrayList<>();

        return bundleConstituents;
    }

    public void setBundleConstituents(ArrayList<BundleItem> bundleConstituents) {
        this.bundleConstituents = bundleConstituents;
    }

    public Boolean getNeedsLowInventoryAlert() {
        return needsLowInventoryAlert;
    }

    public void setNeedsLowInventoryAlert(Boolean needsLowInventoryAlert) {
        this.needsLowInventoryAlert = needsLowInventoryAlert;
    }

    public BigDecimal getAlertThreshold() {
        return alertThreshold;
    }

    public void setAlertThreshold(BigDecimal alertThreshold) {
        this.alertThreshold = alertThreshold;
    }

    public Integer getServiceTimeDuration() {

        if (serviceTimeDuration == null)
            serviceTimeDuration = 0;

        return serviceTimeDuration;
    }

    public void setServiceTimeDuration(Integer serviceTimeDuration) {
        this.serviceTimeDuration = serviceTimeDuration;
    }

    public Integer getServicePaddingBefore() {

        if (servicePaddingBefore == null)
            servicePaddingBefore = 0;

        return servicePaddingBefore;
    }

    public void setServicePaddingBefore(Integer servicePaddingBefore) {
        this.servicePaddingBefore = servicePaddingBefore;
    }

    public Integer getServicePaddingAfter() {

        if (servicePaddingAfter == null)
            servicePaddingAfter = 0;

        return servicePaddingAfter;
    }

    public void setServicePaddingAfter(Integer servicePaddingAfter) {
        this.servicePaddingAfter = servicePaddingAfter;
    }

    private ArrayList<ModifierAssociation> deletedModiferAssociations;

    public ArrayList<ModifierAssociation> getDeletedModiferAssociations() {
        if (deletedModiferAssociations == null)
            deletedModiferAssociations = new ArrayList<>();

        return deletedModiferAssociations;
    }

    public void setDeletedModiferAssociations(ArrayList<ModifierAssociation> deletedModiferAssociations) {
        this.deletedModiferAssociations = deletedModiferAssociations;
    }


    public void setBaseProduct(Product baseProduct) {
        this.baseProduct = baseProduct;
    }

    /**
     * Adds each variant's selected amount to this product's own, so a base product reports the
     * total selected across all its variations, deleted ones included.
     */
    @Override
    public BigDecimal getSelectedAmount() {

        BigDecimal selectedAmount = super.getSelectedAmount();

        for (Product variation : getProductVariants())
            selectedAmount = selectedAmount.add(variation.getSelectedAmount());

        return selectedAmount;
    }

    @Override
    public BigDecimal getSelectedAmountOriginal() {

        BigDecimal selectedOriginal = super.getSelectedAmountOriginal();

        for (Product variation : getProductVariants())
            selectedOriginal = selectedOriginal.add(variation.getSelectedAmountOriginal());

        return selectedOriginal;
    }

    /**
     * A product is treated as a variation as soon as it has modifier options, whether or not
     * baseProduct is set. The inherited getters below then dereference getBaseProduct, so a
     * variation must be linked before they are called.
     */
    public boolean isBaseProduct()
    {
        return  getModifierOptions().size() == 0;
    }


    public String getNameInherited()
    {
        return isBaseProduct() ? getName() : getBaseProduct().getName();
    }

    public String getAliasInherited()
    {
        return isBaseProduct() ? getAliasName() : getBaseProduct().getAliasName();
    }

    /**
     * Unlike the other inherited getters, this one keys on baseProduct, not on options. A linked
     * variation priced 0 shows the base price (a base of 5.00 gives 5.00), while a variation
     * priced 3.00 keeps 3.00. getCostInherited follows the same rule.
     */
    public BigDecimal getPriceInherited()
    {
        return (getBaseProduct() != null && BigDecimalKt.isZero(getPrice())) ? getBaseProduct().getPrice() : getPrice();
    }

    public BigDecimal getCostInherited()
    {
        return (getBaseProduct() != null && BigDecimalKt.isZero(getCost())) ? getBaseProduct().getCost() : getCost();
    }

    public Integer getInventoryInherited()
    {
        return isBaseProduct() ? getInventory() : getBaseProduct().getInventory();
    }

    public boolean getSalesTaxInherited()
    {
        return isBaseProduct() ? getSalesTax() : getBaseProduct().getSalesTax();
    }

    public boolean getDineOutInherited()
    {
        return isBaseProduct() ? Boolean.TRUE.equals(getDineOut()) : Boolean.TRUE.equals(getBaseProduct().getDineOut());
    }

    public ArrayList<TaxSetting> getTaxSettingsInherited()
    {
        return isBaseProduct() ? getTaxSettings() : getBaseProduct().getTaxSettings();
    }

    public String getUnitTypeInherited()
    {
        Product product = isBaseProduct() ? this : getBaseProduct();

        return product.getProductUnits() != null ? product.getProductUnits().getUnitType() : null;
    }

    public String getUnitTypeSaleInherited()
    {
        Product product = isBaseProduct() ? this : getBaseProduct();

        return product.getProductUnits() !=  null ? product.getProductUnits().getUnitTypeSale() : null;
    }

    /**
     * getProductUnits creates units when they are missing, so this line never dereferences null.
     */
    public BigDecimal getTareWeightInherited()
    {
        ProductUnits productUnits = isBaseProduct() ? getProductUnits() : getBaseProduct().getProductUnits();

        return productUnits.getTareWeight();
    }

    /**
     * Aggregated stock is held on this product, so its own quantity is returned as is. Otherwise,
     * when variants exist, only positive variant quantities are summed (3, -2 and 4 give 7). A
     * product with variation modifiers but no variants has nothing in stock, and a product with
     * neither returns its own quantity. The last test sorts the association list as a side effect.
     */
    public BigDecimal getQuantityOfVariants()
    {
        BigDecimal quantityOfVariants = getQuantity();

            if (getInventory() == VARIATION_QUANTITY_TYPE_AGGREGATED) {
                quantityOfVariants = getQuantity();
            } else if (getProductVariants().size() > 0) {
                quantityOfVariants = BigDecimal.ZERO;

                for (Product product : getProductVariants()) {
                    if (BigDecimalKt.isPositive(product.getQuantity()))
                        quantityOfVariants = quantityOfVariants.add(product.getQuantity());
                }

            } else if (getAssociatedModifiersVariant().size() > 0)
                quantityOfVariants = BigDecimal.ZERO;


        return quantityOfVariants;
    }

    /**
     * Gives the same result as getUnitTypeInherited but reads the baseProduct field directly.
     * Since getProductUnits creates units on demand, null comes back only when the unit type
     * itself is null.
     */
    public String unitTypeInherited() {

        if (isBaseProduct())
            return getProductUnits() != null ? getProductUnits().getUnitType() : null;
        else
            return baseProduct.getProductUnits() == null ? null : baseProduct.getProductUnits().getUnitType();

    }

    /**
     * Only regular products can be weighable. The unit, taken from the base product for a
     * variation, must be one of the five mass units listed.
     */
    public boolean isWeighable() {

        if (getProductType().equals(PRODUCT_TYPE_REGULAR)) {
            String unitType = unitTypeInherited();
            if (unitType != null) {
                if ((unitType.equals("GRAM")
                        || unitType.equals("KILOGRAM")
                        || unitType.equals("MILLIGRAM")
                        || unitType.equals("OUNCE")
                        || unitType.equals("POUND"))) {
                    return  true;
                }
            }
        }

        return false;
    }

    /**
     * The type comes from the base product when one is linked, so a variation of a service is time
     * based when its inherited unit is HOUR or MINUTE.
     */
    public boolean isTimeBased() {
        String productType = baseProduct != null ? baseProduct.getProductType() : getProductType();

        return (productType.equals(PRODUCT_TYPE_SERVICE) &&
                ("HOUR".equals(unitTypeInherited()) || "MINUTE".equals(unitTypeInherited())));
    }

    /**
     * With status 2, a guest or an app with no current employee does not see the product, while
     * any other employee does.
     */
    public boolean isVisible() {

        Employee e = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        return ((displayStatus == 0) || (displayStatus != 1 && e != null && !e.isGuest()));
    }

    /**
     * Scans every variant, deleted ones included, and stops at the first variable one.
     */
    private boolean hasVariableVariations() {
        boolean hasVariableVariations = false;

        for (Product variation : getProductVariants()) {
            if (variation.isVariable()) {
                hasVariableVariations = true;
                break;
            }
        }

        return hasVariableVariations;
    }



    public boolean isCustomItem() {

        return  getProductCategoryName().equals(CUSTOM_PRODUCT_CATEGORY_NAME);
    }




    /**
     * Custom items and products with tracking off always pass. A variation whose own code is
     * aggregated draws on its base product's pool; otherwise the pool is this product's. The check
     * compares the pool minus the amount already selected against the extra amount: a pool of 10
     * with 7 selected allows 3 more but not 4.
     */
    public boolean hasAvailableInventory(BigDecimal additionalQuantity)
    {
        if (isCustomItem() || (getInventory() != null && getInventory() == VARIATION_QUANTITY_TYPE_NONE))
            return true;

        BigDecimal quantityOfVariants =  (getBaseProduct() != null && getInventory() != null && getInventory() == VARIATION_QUANTITY_TYPE_AGGREGATED) ? getBaseProduct().getQuantityOfVariants() : getQuantityOfVariants();

        return  quantityOfVariants.subtract(getSelectedAmountNew()).compareTo(additionalQuantity) >= 0;
    }

    /**
     * A zero bundle count always passes. For each non-deleted constituent, the registry's product
     * must cover the bundle count times the item's quantity; two bundles of an item with quantity
     * 3 need 6. The first shortfall returns false.
     */
    public boolean hasAvailableConstituentInventory(BigDecimal quantityOfBundle) {
        if (BigDecimalKt.isZero(quantityOfBundle))
            return true;

        for (BundleItem item : bundleConstituents) {
            if (!item.isDeleted())
            {
                Product constituent = talnorio.getInstance().getMenuRegistry().findProductById(item.getProductId());

                if (!constituent.hasAvailableInventory(quantityOfBundle.multiply(item.getQuantity())))
                    return false;
            }
        }

        return true;
    }

    public String getPriceDisplayTextUseVariableText(boolean showVariableText)
    {
        return getPriceDisplayTextUseVariableTextWithUnitText(showVariableText, false);
    }

    /**
     * Starts from this product's own price. Variable pricing, meaning any variable variant or a
     * variable product without variants, shows the variable label or nothing. With variants the
     * text is the range of their inherited prices, e.g. 4, 6 and 5 give "4 - 6" in currency
     * format, or a single price when all match. A unit suffix is added only to non-empty text with
     * a unit other than UNIT.
     */
    public String getPriceDisplayTextUseVariableTextWithUnitText(boolean showVariableText, boolean showUnitText)
    {
        String priceText = CurrencyFormatter.formatCurrency(getPrice());

            if (hasVariableVariations() || (isVariable() && getProductVariants().size() == 0)) {
                if (showVariableText)
                    priceText = talnorio.getInstance().getString(R.string.VariablePrice);
                else
                    priceText = "";
            } else if (getProductVariants().size() > 0) {
                BigDecimal highestPrice = null;
                BigDecimal lowestPrice = null;

                // Both bounds start at the first variant's price and widen from there; deleted
                // variants take part.
                for (Product product :  getProductVariants()) {
                    if (highestPrice == null)
                        highestPrice = product.getPriceInherited();
                    if (lowestPrice == null)
                        lowestPrice = product.getPriceInherited();

                    if (product.getPriceInherited().compareTo(highestPrice) > 0)
                        highestPrice = product.getPriceInherited();
                    if (product.getPriceInherited().compareTo(lowestPrice) < 0)
                        lowestPrice = product.getPriceInherited();
                }

                if (highestPrice != null && lowestPrice != null && highestPrice.compareTo(lowestPrice) != 0) {
                    priceText = CurrencyFormatter.formatCurrency(lowestPrice) + " - " + CurrencyFormatter.formatCurrency(highestPrice);

                }
                else
                    priceText = CurrencyFormatter.formatCurrency(highestPrice);
            }

        if (showUnitText && !priceText.isEmpty() && getUnitTypeInherited() != null && !getUnitTypeInherited().equals("UNIT"))
            priceText += " / " + UnitTypes.INSTANCE.getAbbreviation(getUnitTypeInherited());

        return priceText;
    }

    public Product getBaseProduct() {
        return baseProduct;
    }

    public boolean isProductUpdated() {
        return productUpdated;
    }

    public void setProductUpdated(boolean productUpdated) {
        this.productUpdated = productUpdated;
    }


    /**
     * A conversion applies only when a sale unit is set and differs from the stock unit, and the
     * factor is present and neither 1 nor 0. getUnitTypeSale must not return null here, since
     * length() is called on it.
     */
    public boolean hasUnitConversion() {
        return (getProductUnits() != null && getProductUnits().getUnitTypeSale().length() != 0 && getProductUnits().getUnitConversion() != null && !getProductUnits().getUnitTypeSale().equals(getProductUnits().getUnitType()) && !BigDecimalKt.isOne(getProductUnits().getUnitConversion()) && BigDecimalKt.isNotZero(getProductUnits().getUnitConversion()));
    }

    /**
     * Sale quantities are divided by the conversion factor and rounded half up to two places, so
     * 500 with a factor of 1000 becomes 0.50. Only regular and assembly products whose inherited
     * code is per variation or aggregated change. An aggregated variation moves its base product's
     * quantity, and a negative argument lowers stock.
     */
    public void updateInventoryBy(BigDecimal updateQuantity) {
        BigDecimal quantityToUse = updateQuantity;

        if (hasUnitConversion())
            quantityToUse = updateQuantity.divide(getProductUnits().getUnitConversion(),2, RoundingMode.HALF_UP);

        if ((isRegular() || isAssembly())  && getInventoryInherited() > 0) {
            if (!isBaseProduct() && getBaseProduct().getInventory() == VARIATION_QUANTITY_TYPE_AGGREGATED) {
                getBaseProduct().setQuantity(getBaseProduct().getQuantity().add(quantityToUse));
            } else
                setQuantity(getQuantity().add(quantityToUse));
        }
    }

    /**
     * True when any value has been entered: a positive cost, price or quantity, or a non-empty
     * part or SKU number.
     */
    public boolean isVariantWithValues() {
        return  BigDecimalKt.isPositive(getCost()) || BigDecimalKt.isPositive(getPrice()) ||
                getPartNo().length() > 0 || getSkuNumber().length() > 0 ||
                BigDecimalKt.isPositive(getQuantity());
    }

    /**
     * Membership is tested with Product.equals, and the base product must be linked.
     */
    public boolean isVariantEnabled() {
        return !isDeleted() && getBaseProduct().getProductVariants().contains(this);
    }

    /**
     * Does nothing when the state already matches. Enabling puts the variation back into the base
     * list and clears its deleted flag. Disabling removes it from the list only when it has no id;
     * a saved variation stays in the list with the deleted flag set.
     */
    public void setIsVariantEnabled(boolean isVariantEnabled) {

        if (isVariantEnabled && !isVariantEnabled()) {
            if (!getBaseProduct().getProductVariants().contains(this))
                getBaseProduct().getProductVariants().add(this);
            setIsDeleted(false);
        } else if (!isVariantEnabled && isVariantEnabled()) {
            if (getId() == null)
                getBaseProduct().getProductVariants().remove(this);
            setIsDeleted(true);
        }
    }

    /**
     * Settings are applied in order of precedence. Taxes named in the product's (or base
     * product's) settings follow those settings. Of the rest, taxes with a setting for the
     * product's category follow that setting, and the remaining ones follow Tax.isEnabled. The
     * default tax is left to the sales tax flag alone.
     */
    public ArrayList<Tax> getTaxesEnabled()
    {
        // CollectionUtils.select returns a new collection, so the removeAll and addAll calls below
        // never touch the menu's own tax list.
        Collection<Tax> allTaxes = CollectionUtils.select(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), tax -> {
            for (TaxSetting taxSetting : getTaxSettingsInherited()) {
                if (tax.getId().equals(taxSetting.getTaxId()))
                    return false;
            }

            return true;
        });

        final Collection<Tax> disabledTaxesForCategory = CollectionUtils.select(allTaxes, tax -> {
            for (TaxSetting categoryTaxSetting : tax.getCategoryTaxSettings())
            {
                if (categoryTaxSetting.getCategoryId().equals(getCategoryId()))
                    return true;
            }

            return false;
        });

        // all taxes initially disabled except if enabled in menu category taxes
        allTaxes.removeAll(disabledTaxesForCategory);

        // A tax with an enabled product-level setting is kept. One whose product setting is
        // disabled appears neither here nor in allTaxes, so it is dropped.
        final Collection<TaxSetting> enabledTaxSettings = CollectionUtils.select(getTaxSettingsInherited(), TaxSetting::isEnabled);

        final Collection<Tax> enabledTaxes = CollectionUtils.select(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), tax -> {

            for (TaxSetting taxSetting : enabledTaxSettings) {
                if (tax.getId().equals(taxSetting.getTaxId()))
                    return true;
            }

            return false;
        });

        // A category-governed tax is kept when its category settings include an enabled entry for
        // this product's category.
        final Collection<Tax> enabledForCategoryTaxes = CollectionUtils.select(disabledTaxesForCategory, tax -> {
            for (TaxSetting categoryTaxSetting : tax.getCategoryTaxSettings()) {
                if (categoryTaxSetting.getCategoryId().equals(getCategoryId()) && categoryTaxSetting.isEnabled())
                    return true;
            }

            return false;
        });

        // Taxes with no product or category setting follow their own enabled flag. These and the
        // category-governed taxes both come from sets that left out product-governed taxes, so no
        // tax is added twice.
        enabledForCategoryTaxes.addAll(CollectionUtils.select(allTaxes, Tax::isEnabled));

        enabledTaxes.addAll(enabledForCategoryTaxes);

        //don't add default tax here yet
        Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();

        // The default tax is removed wherever it came from and re-inserted at index 0 only when
        // the inherited sales tax flag is set, so when present it is always first.
        enabledTaxes.remove(defaultTax);

        ArrayList<Tax> filteredTaxes = new ArrayList<>(enabledTaxes);

        if (getSalesTaxInherited())
            filteredTaxes.add(0, defaultTax);

        return  filteredTaxes;
    }

    /**
     * To-go taxes use only category to-go settings and each tax's isEnabledOnToGo flag;
     * product-level tax settings are not consulted. A tax with a to-go setting for this category
     * follows that setting, and every other tax follows its flag.
     */
    public ArrayList<Tax> getToGoTaxesEnabled() {

        //all tax settings specific to item's category
        final Collection<Tax> categoryTaxes = CollectionUtils.select(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), tax -> {
            for (TaxSetting taxSetting : tax.getCategoryToGoTaxSettings()) {
                if (taxSetting.getCategoryId().equals(getCategoryId())) {
                    return true;
                }
            }

            return false;
        });

        // enabled only for this category
        final Collection<Tax> enabledCategoriesTaxes =
                CollectionUtils.select(categoryTaxes, tax -> {
                    for (TaxSetting taxSetting : tax.getCategoryToGoTaxSettings()) {
                        if (taxSetting.getCategoryId().equals(getCategoryId()) && taxSetting.isEnabled()) {
                            return true;
                        }
                    }

                    return false;
                });

        // not category specific taxes that are enabled by default => enabled always
        Collection<Tax> notCategoryAvailableTaxes = CollectionUtils.select(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), tax -> {
            for (Tax tax1 : categoryTaxes) {
                if (tax1.getId().equals(tax.getId())) {
                    return false;
                }
            }

            return true;
        });

        final Collection<Tax> enabledTaxes = CollectionUtils.select(notCategoryAvailableTaxes, Tax::isEnabledOnToGo);

        enabledCategoriesTaxes.addAll(enabledTaxes);

        //default tax
        //category specific default tax
        Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();

        // The default tax is dereferenced, so this method needs the registry to have one. When it
        // is not enabled to go for this category, it is filtered out by id.
        if (!defaultTax.isToGoTaxEnabledForCategoryId(getCategoryId())) {
            Collection<Tax> taxesWithoutDefault = CollectionUtils.select(enabledCategoriesTaxes, tax -> !(tax.getId().equals(defaultTax.getId())));

            return new ArrayList<>(taxesWithoutDefault);
        }

        return new ArrayList<>(enabledCategoriesTaxes);
    }

    /**
     * Only this product's own associations are used, not the base product's. Each association, in
     * pos order, is matched by id against the menu's modifiers. Associations whose modifier is
     * missing or is not a variation are skipped, so the result can be shorter than the list.
     */
    public ArrayList<Modifier> getAssociatedModifiersVariant()
    {
        ArrayList<Modifier> modifiers = new ArrayList<>();

            // This sorts the product's own association list in place, so the stored order changes.
            // An association without pos falls back to its index in the list before sorting.
            final ArrayList<ModifierAssociation> unsortedAssociations = new ArrayList<>(getModifierAssociations());
            Collections.sort(getModifierAssociations(), (modifierAssociation, modifierAssociation2) -> {

                int pos1 = modifierAssociation.getPos() == null ? unsortedAssociations.indexOf(modifierAssociation) : modifierAssociation.getPos().intValue();
                int pos2 = modifierAssociation2.getPos() == null ? unsortedAssociations.indexOf(modifierAssociation2) : modifierAssociation2.getPos().intValue();

                return pos1 - pos2;
            });

            for (int i = 0; i < getModifierAssociations().size(); i++)
            {
                ModifierAssociation modifierAssociation = getModifierAssociations().get(i);

                for (Modifier modifier : talnorio.getInstance().getMenuRegistry().getMenu().getModifiers())
                {
                   if (modifier.isVariation() && modifier.getId().equals(modifierAssociation.getModifierId()))
                   {
                       modifiers.add(modifier);
                       break;
                   }
                }
            }

        return  modifiers;
    }

    /**
     * For a variation, the base product's association list is used and sorted in place. Add-on
     * modifiers are returned in association order, and other kinds are skipped.
     */
    public ArrayList<Modifier> getAssociatedModifiersAddons()
    {
        ArrayList<Modifier> modifiers = new ArrayList<>();

        final ArrayList<ModifierAssociation> modifierAssociations =  isBaseProduct() ? getModifierAssociations() : getBaseProduct().getModifierAssociations();

        Collections.sort(modifierAssociations, (modifierAssociation, modifierAssociation2) -> {

            int pos1 = modifierAssociation.getPos() == null ? modifierAssociations.indexOf(modifierAssociation) : modifierAssociation.getPos().intValue();
            int pos2 = modifierAssociation2.getPos() == null ? modifierAssociations.indexOf(modifierAssociation2) : modifierAssociation2.getPos().intValue();

            return pos1 - pos2;
        });

        for (int i = 0; i < modifierAssociations.size(); i++)
        {
            ModifierAssociation  modifierAssociation = modifierAssociations.get(i);

            for (Modifier modifier : talnorio.getInstance().getMenuRegistry().getMenu().getModifiers())
            {
                if (modifier.isAddon() && modifier.getId().equals(modifierAssociation.getModifierId()))
                {
                    modifiers.add(modifier);
                    break;
                }
            }
        }

        return  modifiers;
    }

    /**
     * Follows the same walk as getAssociatedModifiersAddons, but keeps exclusions as well as
     * add-ons.
     */
    public ArrayList<Modifier> getAssociatedModifiersAddonsAndExclusions()
    {
        ArrayList<Modifier> modifiers = new ArrayList<>();

        final ArrayList<ModifierAssociation> modifierAssociations =  isBaseProduct() ? getModifierAssociations() : getBaseProduct().getModifierAssociations();

        Collections.sort(modifierAssociations, (modifierAssociation, modifierAssociation2) -> {

            int pos1 = modifierAssociation.getPos() == null ? modifierAssociations.indexOf(modifierAssociation) : modifierAssociation.getPos().intValue();
            int pos2 = modifierAssociation2.getPos() == null ? modifierAssociations.indexOf(modifierAssociation2) : modifierAssociation2.getPos().intValue();

            return pos1 - pos2;
        });

        for (int i = 0; i < modifierAssociations.size(); i++)
        {
            ModifierAssociation  modifierAssociation = modifierAssociations.get(i);

            for (Modifier modifier : talnorio.getInstance().getMenuRegistry().getMenu().getModifiers())
            {
                if ((modifier.isAddon() || modifier.isExclusion()) && modifier.getId().equals(modifierAssociation.getModifierId()))
                {
                    modifiers.add(modifier);
                    break;
                }
            }
        }

        return  modifiers;
    }

    /**
     * Collects the distinct option ids of non-deleted variants in first-seen order.
     */
    public  ArrayList<Long> getVariantsOptionsIds()
    {
        ArrayList<Long> variantsOptions = new ArrayList<>();

        for (Product variant : getProductVariants())
        {
            if (variant.isDeleted())
                continue;

            for (ModifierOption modifierOption : variant.getModifierOptions())
            {
                if (!variantsOptions.contains(modifierOption.getModifierOptionId()))
                    variantsOptions.add(modifierOption.getModifierOptionId());
            }
        }

        return variantsOptions;
    }

    /**
     * Returns the non-deleted variants together with unsaved candidates for each combination of
     * their options that has no matching variant yet, ordered by display name such as "Shirt -
     * Large | Red". Candidates are not added to productVariants.
     */
    public ArrayList<Product> getAllVariations()
    {

        final ArrayList<Product> allVariations =  getAllVariationsOfOptionsIds(getVariantsOptionsIds());

        Collections.sort(allVariations, (product, product2) -> product.getNameWithModifierOptions().compareTo(product2.getNameWithModifierOptions()));

        return allVariations;

    }

    /**
     * Builds one column per variation modifier and returns every pick of one option per column. An
     * empty optionsIds keeps all options; otherwise only listed option ids with non-null ids stay.
     * Two columns of 2 and 3 options give 6 lists, and an empty column yields no combinations at
     * all.
     */
    private  ArrayList getModifierOptionsCombinations(ArrayList<Long> optionsIds)
    {
        ArrayList<ArrayList> modifierOptionsColumnsArrays = new ArrayList<>();

        for (Modifier modifier : getAssociatedModifiersVariant())
        {
            ArrayList<ModifierOption> modifierOptions = new ArrayList<>();

            for (ModifierOption modifierOption : modifier.getModifierOptions())
            {
                if (optionsIds.size() != 0)
                {
                    if (!optionsIds.contains(modifierOption.getId()) || modifierOption.getModifierId() == null || modifierOption.getId() == null)
                        continue;
                }

                // Fresh option objects are made from the modifier id and option id, so candidate
                // variations never share option instances with the menu.
                ModifierOption newModifierOption = new ModifierOption(modifierOption.getModifierId(), modifierOption.getId());
                modifierOptions.add(newModifierOption);

            }
            modifierOptionsColumnsArrays.add(modifierOptions);
        }

        return cartesianProductOfArrays(modifierOptionsColumnsArrays);
    }


    /**
     * Existing non-deleted variants come first. An empty combination, which arises when no
     * variation modifier is associated, is skipped. A candidate is appended only when no variation
     * already in the growing list has the same option set.
     */
    private ArrayList<Product> getAllVariationsOfOptionsIds(ArrayList<Long> optionsIds)
    {
        ArrayList allOptionsCombinations = getModifierOptionsCombinations(optionsIds);

        ArrayList<Product> allVariations = new ArrayList<>();


        for (Product variation : getProductVariants())
        {
            if (!variation.isDeleted())
                allVariations.add(variation);
        }

        for (ArrayList<ModifierOption> modifierOptions : (ArrayList<ArrayList>)allOptionsCombinations)
        {
            if (modifierOptions.size() > 0)
            {
                Product productVariation = newProductVariation();
                productVariation.modifierOptions = modifierOptions;

                Product returnedVariation = productVariation.getMatchingVariationInList(allVariations);

                if (returnedVariation == null) {
                    allVariations.add(productVariation);
                }

            }
        }

        return allVariations;
    }



    /**
     * Expands the given option ids into all combinations. A combination that matches an existing
     * variant, deleted or not, revives it by clearing its deleted flag; otherwise a new linked
     * variation is appended.
     */
    public void addToProductVariants(ArrayList<Long> optionsIds)
    {
        ArrayList allOptionsCombinations = getModifierOptionsCombinations(optionsIds);

        // This call also creates the list if it was null, which the direct productVariants.add
        // below relies on. The snapshot limits matching to variants that existed before this call.
        ArrayList<Product> existingProducts = new ArrayList<>(getProductVariants());

        for (ArrayList<ModifierOption> modifierOptions : (ArrayList<ArrayList>)allOptionsCombinations) {
            if (modifierOptions.size() > 0) {
                Product productVariation = newProductVariation();
                productVariation.modifierOptions = modifierOptions;

                Product returnedVariation = productVariation.getMatchingVariationInList(existingProducts);

                if (returnedVariation != null) {
                    returnedVariation.setIsDeleted(false);
                } else
                    productVariants.add(productVariation);
            }
        }
    }

    /**
     * Compares this product's options with each candidate's options and returns the first
     * candidate with the same set, or null.
     */
    public Product getMatchingVariationInList(ArrayList<Product> existingVariations)
    {

        for(Product variation : existingVariations)
        {
            if(hasSameOptions(getModifierOptions(), variation.getModifierOptions()))
                return variation;
        }

        return null;
    }

    /**
     * Requires equal size plus containment via ModifierOption.equals. Order is ignored and
     * duplicates are not counted, so [a, a] matches [a, b].
     */
    private boolean hasSameOptions(ArrayList<ModifierOption> options1, ArrayList<ModifierOption> options2)
    {
        if (options1.size() != options2.size())
            return false;

        for (ModifierOption variationOption : options1)
        {
            if (!options2.contains(variationOption))
                return false;
        }

        return true;
    }

    /*
    Returns all combinations that take one element from each array, e.g.
    input: [[1, 2, 3], [4, 5]]
    returns: [1, 4], [2, 4], [3, 4], [1, 5], [2, 5], [3, 5]

    For no arrays at all the result holds a single empty combination.
 */
    private ArrayList cartesianProductOfArrays(ArrayList<ArrayList> ma)
    {
        //Precalculate size of the results array
        long numResults = 1;

        for(ArrayList column : ma)
        {
            // A column with no elements makes the count zero, so the result is then empty.
            numResults *= column.size();
        }

        ArrayList mResults = new ArrayList();

        // Each index is read as a mixed-radix number whose first digit varies fastest. With sizes
        // 3 and 2, i = 4 gives 4 % 3 = 1 (element 2), then 1 % 2 = 1 (element 5), so [2, 5].
        for(int i=0; i<numResults; ++i){

            ArrayList result = new ArrayList();
            mResults.add(result);
            int temp = i;

            for(ArrayList list : ma){

                Object item = list.get(temp % list.size());
                result.add(item);
                temp /= list.size();

            }
        }
        return mResults;
    }

    /**
     * Walks every option from MenuHelper and keeps those whose id equals a modifierOptionId on
     * this product. Labels therefore come out in the menu's order rather than the product's, and
     * an option missing from the menu gives no label.
     */
    public ArrayList<String> getModifierOptionsNames()
    {
        ArrayList<ModifierOption> allOptions = new ArrayList<>();

        ArrayList<ModifierOption> productModifierOptions = getModifierOptions();

        for (ModifierOption mo : MenuHelper.getAllModifiersOptions())
        {
            ModifierOption option = (ModifierOption) IterableUtils.find(productModifierOptions, element -> element.getModifierOptionId().equals(mo.getId()));

            if (option != null)
                allOptions.add(mo);
        }


        return  new ArrayList<>(CollectionUtils.collect(allOptions, modifierOption -> modifierOption.getLabel()));
    }

    /**
     * Appends the option labels after " - ", separated by " | ", e.g. "Shirt - Large | Red"; with
     * no labels the inherited name is returned alone. The counter keeps the separator off the last
     * label.
     */
    public String getNameWithModifierOptions() {
        String productName = getNameInherited();

        StringBuilder optionsNamesBuilder = new StringBuilder();

        int counter = 0;

        ArrayList<String> loptions=getModifierOptionsNames();
        for (String labelOption : loptions)
        {
            counter++;

            optionsNamesBuilder.append(labelOption + (counter < loptions.size() ? " | " : ""));
        }

        if (optionsNamesBuilder.length() > 0)
        {
            productName += " - " + optionsNamesBuilder;
        }

        return productName;
    }

        /**
         * Flips the link between this product and a modifier, ignoring null. An existing
         * association is removed, flagged deleted and kept in the deleted list. Otherwise a
         * previously deleted association is revived, or a new one is made with pos one past the
         * current count, e.g. pos 3 when two associations exist.
         */
        public void toggleAssociationWithModifier(Modifier modifier)
        {
            if (modifier == null)
                return;

            ModifierAssociation savedAssociation = null;

            ModifierAssociation currentAssociation = getAssociation(modifier.getId(), this.getId());

            if (currentAssociation != null) {
                getModifierAssociations().remove(currentAssociation);

                if (getDeletedModiferAssociations() == null)
                    setDeletedModiferAssociations(new ArrayList<>());

                currentAssociation.setDeleted(true);

                getDeletedModiferAssociations().add(currentAssociation);
            } else {
                // first check, if the association is not in the deleted array
                savedAssociation = getDeletedAssociation(modifier.getId(), getId());

                if (savedAssociation != null) {
                    getDeletedModiferAssociations().remove(savedAssociation);
                    savedAssociation.setDeleted(false);
                } else {

                    savedAssociation = new ModifierAssociation();
                    savedAssociation.setDeleted(false);
                    savedAssociation.setModifierId(modifier.getId());
                    savedAssociation.setProductId(getId());
                    savedAssociation.setPos((long) (getModifierAssociations().size() + 1));
                }
                getModifierAssociations().add(savedAssociation);
            }

        }

    /**
     * Simple means no variants, no modifier associations and no bundle items. Each getter creates
     * an empty list when one is absent, so none of these calls returns null.
     */
    public boolean isSimpleProduct() {

        return  (getProductVariants().size() == 0 && getModifierAssociations().size() == 0 && getBundleConstituents().size() == 0);

    }

    /**
     * Scalar values go through getters, so the copy receives their defaults (a null price arrives
     * as zero), except imageMD5, which is copied raw. Units are copied into a new ProductUnits.
     * The association, option, tax setting, tag and deleted association lists are handed over by
     * reference, so copy and original share them. Bundle items and variants are cloned one by one.
     */
    @Override
    public void pasteTo(MenuItem clone)
    {
        super.pasteTo(clone);

        Product clonedProduct = (Product) clone;

        clonedProduct.setAliasName(getAliasName());
        clonedProduct.setPrice(getPrice());
        clonedProduct.setProductCategoryId(getProductCategoryId());
        clonedProduct.setProductCategoryName(getProductCategoryName());
        clonedProduct.setProductType(getProductType());
        clonedProduct.setSalesTax(getSalesTax());
        clonedProduct.setTaxPercentage(getTaxPercentage());
        clonedProduct.setSkuNumber(getSkuNumber());
        clonedProduct.setQuantity(getQuantity());
        clonedProduct.setCost(getCost());
        clonedProduct.setPartNo(getPartNo());
        clonedProduct.setDineOut(getDineOut());
        clonedProduct.setInventory(getInventory());
        clonedProduct.setIsDeleted(isDeleted());
        clonedProduct.setVariable(getVariable());
        clonedProduct.setDisplayStatus(getDisplayStatus());
        clonedProduct.setProductDescription(getProductDescription());
        clonedProduct.imageMD5 = this.imageMD5;

        clonedProduct.setProductUnits(new ProductUnits());
        clonedProduct.getProductUnits().setUnitType(getProductUnits().getUnitType());
        clonedProduct.getProductUnits().setUnitTypeSale(getProductUnits().getUnitTypeSale());
        clonedProduct.getProductUnits().setUnitConversion(getProductUnits().getUnitConversion());
        clonedProduct.getProductUnits().setTareWeight(getProductUnits().getTareWeight());

        clonedProduct.setBaseProductId(getBaseProductId());
        clonedProduct.setModifierAssociations(getModifierAssociations());
        clonedProduct.setModifierOptions(getModifierOptions());
        clonedProduct.setOptionIds(getOptionIds());
        clonedProduct.setTaxSettings(getTaxSettings());
        clonedProduct.setTags(getTags());
        clonedProduct.setDeletedModiferAssociations(getDeletedModiferAssociations());
        clonedProduct.setNeedsLowInventoryAlert(getNeedsLowInventoryAlert());
        clonedProduct.setAlertThreshold(getAlertThreshold());

        clonedProduct.setBundleConstituents(new ArrayList<>());

        for (BundleItem item : getBundleConstituents())
            clonedProduct.getBundleConstituents().add(item.clone());

        clonedProduct.setProductVariants(new ArrayList<>());

        for (Product product : getProductVariants())
            clonedProduct.getProductVariants().add(product.clone());

    }

   

    @Override
    public Type getType() {
        return Type.Product;
    }

    /**
     * Copies through super.clone and then pasteTo. If cloning is refused, an empty new Product is
     * returned instead of a copy.
     */
    @Override
    public Product clone()
    {
        try
        {
            Product clonedProduct = (Product) super.clone();

            pasteTo(clonedProduct);

            return clonedProduct;
        }
        catch (CloneNotSupportedException e)
        {
            return  new Product();
        }
    }


    /**
     * With no filter ids, every variant, deleted ones included, is returned as a clone. With ids,
     * the original variant objects are returned, keeping those whose option ids include every
     * filter id. For example, filter [7] keeps a variant with options 7 and 9 but drops one with
     * only 9.
     */
    public ArrayList<Product> filteredPossibleVariationsWithOptionsIds(ArrayList<Long> filterOptionsIds)
    {
        ArrayList<Product> filteredVariations = new ArrayList<>();

        if (filterOptionsIds.size() == 0)
        {
            for(Product variation : getProductVariants())
                filteredVariations.add(variation.clone());
        }
        else
        {
            for (Product variation : getProductVariants())
            {
                ArrayList<Long> variationOptions = new ArrayList<>(CollectionUtils.collect(variation.getModifierOptions(), ModifierOption::getModifierOptionId));

                // the variation's options must contain every filter option id
                boolean optionsContainAll = true;

                for (Long filterOptionsId : filterOptionsIds) {
                    Long id = IterableUtils.find(variationOptions, element -> element.compareTo(filterOptionsId) == 0);

                    if (id == null) {
                        optionsContainAll = false;
                        break;
                    }

                }

                if (optionsContainAll)
                    filteredVariations.add(variation);
            }
        }

        return filteredVariations;
    }

    public boolean isMeasurable()
    {
        // regular product sold by a unit other than UNIT
        return  (isRegular() && getUnitTypeInherited() != null && getUnitTypeInherited().length() > 0 && !getUnitTypeInherited().equals("UNIT"));
    }

    public boolean isRegular()
    {
        return getProductType().equals(PRODUCT_TYPE_REGULAR);
    }

    public boolean isCustom()
    {
        return getProductType().equals(PRODUCT_TYPE_CUSTOM);
    }

    public boolean isGiftCard()
    {
        return getProductType().equals(PRODUCT_TYPE_GIFT_CARD);
    }

    public boolean isBundle()
    {
        return getProductType().equals(PRODUCT_TYPE_BUNDLE);
    }

    public boolean isAssembly()
    {
        return getProductType().equals(PRODUCT_TYPE_ASSEMBLY);
    }

    public boolean isService()
    {
        return getProductType().equals(PRODUCT_TYPE_SERVICE);
    }

    /**
     * Any regular product that is not a custom item can go in a bundle. Assembly constituents also
     * need no variants and no unit conversion.
     */
    public boolean isBundleConstituent()
    {
        return !isCustomItem() && getProductType().equals(PRODUCT_TYPE_REGULAR);
    }

    public boolean isAssemblyConstituent()
    {
        return getProductVariants().size() == 0 && !isCustomItem() && !hasUnitConversion() && getProductType().equals(PRODUCT_TYPE_REGULAR);
    }

    public boolean isDiscount() {
        return getProductType().equals(PRODUCT_TYPE_DISCOUNT);
    }

    /**
     * Beyond MenuItem's own test, a product equals any of its variants; otherwise the listed raw
     * fields must match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if ( !(obj instanceof Product))
            return false;

        if (!super.equals(obj))
            return false;


        Product that= (Product) obj;

        if (isItemIncludedInVariants(that))
            return true;

        // Raw fields are compared, not getter values, so a product whose getter has already stored
        // a default differs from one whose field is still null. Price must pass both
        // BigDecimal.equals, which is scale sensitive (1.0 differs from 1.00), and
        // BigDecimalKt.equalTo; quantity is compared only with equalTo.
        if (!Objects.equals(this.skuNumber, that.skuNumber) ||
             !Objects.equals(this.partNo, that.partNo) ||
             !Objects.equals(this.price, that.price) ||
             !Objects.equals(this.productType, that.productType) ||
             !Objects.equals(this.inventory, that.inventory) ||
             !Objects.equals(this.productDescription, that.productDescription) ||
             !Objects.equals(this.modifierOptions, that.modifierOptions) ||
             !BigDecimalKt.equalTo(this.quantity, that.quantity) ||
             !BigDecimalKt.equalTo(this.price, that.price)
        )
            return false;

        return true;
    }

    /**
     * Checks whether the item is one of this product's variants.
     */
    private boolean isItemIncludedInVariants(RegisterItem that) {
        if (!(that instanceof Product)) {
            return false;
        }

        for (Product product : getProductVariants()) {
            // Objects.equals calls that.equals(product), so this test uses the other product's
            // equals, not this one's.
            if (Objects.equals(that, product)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public String toString()
    {
        // Name and id are joined with no separator, e.g. "[Tea12]" for name Tea and id 12.
        return  "[" +name + this.id + "]";
    }


}
