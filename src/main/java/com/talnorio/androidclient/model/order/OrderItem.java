/*
 * Models one line of an order and carries the pricing, tax and kitchen-tracking rules for it. A
 * line can be a product, bundle sub-item, add-on, discount, tax row or gratuity. Items form a
 * tree: addOns and subItems hang under a parent through the parentOrderItem back-link, and the
 * quantity, sent-quantity, discount-value and custom-discount setters push values down that tree,
 * scaled by each child's quantityPerUnit. Tax rows are themselves OrderItem instances kept in
 * orderItemTaxes; calculateTaxesAmountsAndSumToOrder walks itemAndAddons() to fill per-unit tax on
 * each row and adds the totals into the order's tax rows. Prices switch between tax-inclusive and
 * net form through reduceInclusiveTaxes and recoverOriginalPrice, with isInclusiveTaxesReduced
 * recording which form is current.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.menu.BundleItem;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.DiscountCategorySetting;
import com.talnorio.androidclient.model.menu.DiscountTagSetting;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.EmailValidator;
import unnamed.Logger;
import unnamed.PrinterInfo;
import unnamed.UnitTypes;

public class OrderItem extends BaseModel implements Cloneable {

    /**
     * These constants are the values of orderItemType, which is serialized as "orderDetailType";
     * init() defaults a new item to ITEM, and the isType* helpers near the end of the class
     * compare against these strings.
     */
    public static final String ORDER_ITEM_TYPE_DISCOUNT = "DISCOUNT";
    public static final String ORDER_ITEM_TYPE_ITEM = "ITEM";
    public static final String ORDER_ITEM_TYPE_SUB_ITEM = "SUB_ITEM";
    public static final String ORDER_ITEM_TYPE_GRATUITY = "GRATUITY";
    public static final String ORDER_ITEM_TYPE_TAX = "TAX";
    public static final String ORDER_ITEM_TYPE_VOID = "VOID";

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("categoryId")
    @Expose
    private Long categoryId;
    @SerializedName("orderDetailType")
    @Expose
    private String orderItemType;
    @SerializedName("price")
    @Expose
    private BigDecimal price;
    @SerializedName("discountId")
    @Expose
    private Long discountId;
    @SerializedName("discountName")
    @Expose
    private String discountName;
    @SerializedName("discountType")
    @Expose
    private String discountType;
    @SerializedName("discountValue")
    @Expose
    private BigDecimal discountValue;
    @SerializedName("discountCategory")
    @Expose
    private Long discountCategory;
    @SerializedName("discountProvider")
    @Expose
    private Long discountProvider;
    @SerializedName("discountAmt")
    @Expose
    private BigDecimal discountAmount;
    /**
     * Set to zero by init(); no method in this class reads or writes it afterwards.
     */
    private BigDecimal discountAmountInclusive;
    @SerializedName("isAddon")
    @Expose
    private Boolean isAddon;
    @SerializedName("isInclusive")
    @Expose
    private Boolean isInclusive;
    @SerializedName("quantity")
    @Expose
    private BigDecimal quantity;
    /**
     * Captures the first non-null quantity passed to setQuantity. setSelected(false) and
     * splitNewQuantityToNewOrderItem use it as the restore and split baseline, and
     * getQuantityOriginal returns ONE while it is still null.
     */
    private BigDecimal quantityOriginal;
    @SerializedName("quantityPerUnit")
    @Expose
    private BigDecimal quantityPerUnit;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("refundedQuantity")
    @Expose
    private BigDecimal refundedQuantity;
    @SerializedName("refundedPrice")
    @Expose
    private BigDecimal refundedPrice;
    @SerializedName("refundedDiscountAmount")
    @Expose
    private BigDecimal refundedDiscountAmount;
    @SerializedName("comments")
    @Expose
    private String comments;
    @SerializedName("categoryModifierType")
    @Expose
    private String categoryModifierType;
    @SerializedName("paymentInfoId")
    @Expose
    private Long paymentInfoId;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("productId")
    @Expose
    private Long productId;
    @SerializedName("baseProductId")
    @Expose
    private Long baseProductId;
    @SerializedName("baseProductName")
    @Expose
    private String baseProductName;
    @SerializedName("positionNo")
    @Expose
    private Integer positionNo;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    /**
     * Holds the tax-exclusive share of a custom discount. setDiscountCustomAmt divides the entered
     * amount by getTotalInclusiveRate before storing it here, while the entered figure itself is
     * kept in meta.
     */
    @SerializedName("customDiscountAmt")
    @Expose
    private BigDecimal customDiscountAmtServer;
    /**
     * Kept in step with the productType enum by setProductTypeServer and setProductType; each
     * setter rewrites the other representation, so changing only the raw field would leave the two
     * out of step.
     */
    @SerializedName("productType")
    @Expose
    private String productTypeServer;
    @SerializedName("metaData")
    @Expose
    private String metaData;
    @SerializedName("isNewRecord")
    @Expose
    private Boolean isNewRecord;
    /**
     * Serialized as "tax". On a product line it is the sum of its tax rows per unit. On a tax row
     * it is that tax's per-unit amount. On an order-level tax sum it is the accumulated total,
     * because applyTaxToAddOnWithTaxAmount adds amounts already multiplied by quantity.
     */
    @SerializedName("tax")
    @Expose
    private BigDecimal taxPerUnit;
    @SerializedName("taxId")
    @Expose
    private Long taxId;
    @SerializedName("taxName")
    @Expose
    private String taxName;
    @SerializedName("serviceProviderId")
    @Expose
    private Long serviceProviderId;
    @SerializedName("parentOrderDetailId")
    @Expose
    private Long parentOrderDetailId;
    @SerializedName("modifiedOnClient")
    @Expose
    private Long modifiedOnClient;
    @SerializedName("createdOnClient")
    @Expose
    private Long createdOnClient;
    @SerializedName("orderId")
    @Expose
    private Long orderId;
    @SerializedName("skuNumber")
    @Expose
    private String skuNumber;
    @SerializedName("sequence")
    @Expose
    private Long sequence;
    private Integer isVariable;

    /**
     * Serialized as "printedQuantity" but handled throughout as the kitchen-sent quantity:
     * isSentToKitchen tests it for a positive value and sentToKitchenQuantityReduced compares it
     * against current quantities.
     */
    @Expose
    @SerializedName("printedQuantity")
    private BigDecimal sentQuantity;
    /**
     * Like quantityOriginal, setSentQuantity fills this only on the first call, while it is still
     * null; setSentQuantityOriginal overwrites it unconditionally.
     */
    private BigDecimal sentQuantityOriginal;
    private BigDecimal printedQuantityOriginal;
    private BigDecimal amountPrintedOriginal;
    /**
     * Only a getter and a setter touch this value in this class; no calculation here reads it.
     */
    private BigDecimal cashRounding;

    /**
     * Both child lists start as null under the Gson field initialisers, but init() replaces them
     * with empty lists. The getters also create a list lazily, so they never return null.
     */
    @Expose
    @SerializedName("subItems")
    private ArrayList<OrderItem> subItems = null;
    @Expose
    @SerializedName("addOns")
    private ArrayList<OrderItem> addOns = null;

    /**
     * Holds add-ons removed from the item. clone() deep-copies this list, but no price or tax
     * method in this class reads it.
     */
    private ArrayList<OrderItem> deletedAddons;
    private boolean isInclusiveTaxesReduced;
    private ArrayList<PrinterInfo> itemPrinterInfos;
    private boolean isSelected;

    private String cardHolderName;
    private String cardNumber;
    private String authCode;

    /**
     * A parsed view of the metaData string. It holds the default quantity, inclusive price,
     * printed amount, course number and hold/fire state. setMetaData re-parses the string and
     * metaToMetaData writes changes back, so edits made here are only serialized after
     * metaToMetaData runs.
     */
    private OrderMeta meta;
    private boolean isTracksQuantity;
    private boolean isNewlyAdded;
    private boolean isAdditionalItemOnFire;

    /**
     * Derived lazily from productTypeServer by getProductType and not serialized. It can therefore
     * be null on a deserialized item until the getter is first called.
     */
    private RegisterItem.Type productType;
    private MenuItem parentMenuItem;

    /**
     * A transient back-link to the owning item. getSubItems and getAddOns fill it in for children
     * whose link is still null, and setAddOns overwrites it. It is what makes setQuantityPerUnit
     * and getQuantityMinusDefault scale by the parent's quantity.
     */
    private OrderItem parentOrderItem;
    /**
     * Per-unit inclusive tax amount, written by reduceInclusiveTaxForOrderItem and by the
     * open-order tax calculation, and read back when the net price is derived.
     */
    private BigDecimal totalInclusiveTax;

    /**
     * Discount rows that apply to this line. calculateItemDiscountWithAddonForDiscount matches
     * them to an order discount by sequence, and canGroupOrderItem compares them by index.
     */
    @Expose
    @SerializedName("orderDetailDiscounts")
    private ArrayList<OrderItem> orderDetailDiscounts;
    /**
     * The server-facing tax list. setupOrderItemTaxesServer fills it with the working tax rows
     * minus the default tax, and setupOrderItemTaxes rebuilds the working list from it.
     */
    @Expose
    @SerializedName("orderDetailTaxes")
    private ArrayList<OrderItem> orderItemTaxesServer;

    /**
     * The working tax list used for all tax calculations; it may include the default tax. It is
     * reassigned directly, without a setter, by createTaxesDetailsOfItem, pasteTo and
     * setupOrderItemTaxes.
     */
    protected ArrayList<OrderItem> orderItemTaxes;

    private int itemType;

    /**
     * Gives a new item non-null defaults so that arithmetic on price, discounts and quantities
     * does not start from null. Both client timestamps take the same second, and an empty
     * OrderMeta is created so meta-backed getters have an object to read.
     */
    private void init() {
        this.id = 0L;
        this.categoryId = 0L;
        this.discountId = 0L;
        this.parentOrderDetailId = 0L;
        this.sequence = 0L;
        this.positionNo = 0;
        this.orderItemType = ORDER_ITEM_TYPE_ITEM;
        this.price = BigDecimal.ZERO;
        this.discountType = "";
        this.discountAmount = BigDecimal.ZERO;
        this.discountAmountInclusive = BigDecimal.ZERO;
        this.discountValue = BigDecimal.ZERO;
        this.orderDetailDiscounts = new ArrayList<>();
        this.refundedQuantity = BigDecimal.ZERO;
        this.refundedDiscountAmount = BigDecimal.ZERO;
        this.isTracksQuantity = true;
        this.subItems = new ArrayList<>();
        this.addOns = new ArrayList<>();
        this.deletedAddons = new ArrayList<>();
        this.isInclusiveTaxesReduced = false;
        this.comments = "";
        this.itemPrinterInfos = new ArrayList<>();
        this.meta = new OrderMeta("");
        this.createdOnClient = DateFormats.nowInSeconds();
        this.modifiedOnClient = createdOnClient;
    }

    /**
     * The no-argument form always initialises. Tax rows are built with OrderItem(false) instead,
     * which leaves every field at its Java default; those rows are only given a taxId and a
     * taxPerUnit.
     */
    public OrderItem() {this(true);}

    public OrderItem(boolean doInit) {
        if (doInit) init();
    }

    public OrderItem(String name, BigDecimal price) {
        this(name, BigDecimal.ONE, price);
    }

    /**
     * Assigns quantity and price directly, bypassing setQuantity. quantityOriginal therefore stays
     * null, getQuantityOriginal reports ONE, and nothing is propagated to children.
     */
    public OrderItem(String name, BigDecimal quantity, BigDecimal price) {
        this();
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderItemType() {
        return orderItemType;
    }

    public void setOrderItemType(String orderItemType) {
        this.orderItemType = orderItemType;
    }

    /**
     * Like several getters below, this replaces a null with a default and stores it, so the first
     * read changes the object.
     */
    public String getTaxName() {
        if (taxName == null) {
            taxName = "";
        }
        return taxName;
    }
    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    /**
     * Returns the live list, not a copy. Only null back-links are filled in; a sub-item that
     * already points at another parent keeps that link.
     */
    public ArrayList<OrderItem> getSubItems() {
        if (subItems == null){
            subItems = new ArrayList<>();
        }

        for(OrderItem subItem : subItems) {
            if (subItem.parentOrderItem == null) {
                subItem.setParentOrderItem(this);
            }
        }
        return subItems;
    }

    public void setSubItems(ArrayList<OrderItem> subItems) {
        this.subItems = subItems;
    }

    public String getBaseProductName() {
        return baseProductName;
    }

    public void setBaseProductName(String baseProductName) {
        this.baseProductName = baseProductName;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the category's getCategoryType(), not a display name, and "" when the registry holds
     * no category for getCategoryId().
     */
    public String categoryName() {
        MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(getCategoryId());
        return category != null ? category.getCategoryType() : "";
    }

    public Long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(Long discountId) {
        this.discountId = discountId;
    }

    public BigDecimal getDiscountValue() {
        return discountValue;
    }

    /**
     * Propagation goes through itemAndAddons(), so it reaches add-ons, bundle sub-item add-ons or
     * variable-bundle sub-items. It only runs when the cached product field is already loaded and
     * not weighable; if getProduct() has not been called yet, only this item changes.
     */
    public void setDiscountValue(BigDecimal discountValue) {
        this.discountValue = discountValue;

        if (product != null && !product.isWeighable()) {
            for (OrderItem orderItem : itemAndAddons()) {
                if (orderItem != this) {
                    orderItem.setDiscountValue(discountValue);
                }
            }
        }
    }

    public BigDecimal getRefundedQuantity() {
        if (refundedQuantity == null) {
            refundedQuantity = BigDecimal.ZERO;
        }
        return refundedQuantity;
    }
    public void setRefundedQuantity(BigDecimal refundedQuantity) {
        this.refundedQuantity = refundedQuantity;
    }

    public ArrayList<OrderItem> getOrderDetailDiscounts() {
        if (orderDetailDiscounts == null){
            this.orderDetailDiscounts = new ArrayList<>();
        }
        return orderDetailDiscounts;
    }

    public void setOrderDetailDiscounts(ArrayList<OrderItem> orderDetailDiscounts) {
        this.orderDetailDiscounts = orderDetailDiscounts;
    }

    public ArrayList<OrderItem> getOrderItemTaxesServer() {
        if (orderItemTaxesServer == null){
            this.orderItemTaxesServer = new ArrayList<>();
        }
        return orderItemTaxesServer;
    }

    /**
     * For ITEM, SUB_ITEM and GRATUITY lines, this returns the working tax rows whose taxId differs
     * from the registry's default tax. The rows are the same objects, not copies. Any other line
     * type yields an empty list.
     */
    public ArrayList<OrderItem> getOrderItemTaxesServerWithoutDefaultTax() {
        ArrayList<OrderItem> localTaxes = new ArrayList<>();

        if (getOrderItemType().equals(ORDER_ITEM_TYPE_ITEM) ||
                getOrderItemType().equals(ORDER_ITEM_TYPE_SUB_ITEM) ||
                getOrderItemType().equals(ORDER_ITEM_TYPE_GRATUITY)) {
            CollectionUtils.select(getOrderItemTaxes(),
                    orderItemTax -> !orderItemTax.getTaxId()
                            .equals(talnorio.getInstance().getMenuRegistry().getDefaultTax().getId()),
                    localTaxes);
        }

        return localTaxes;
    }

    /**
     * The order matters: the no-default-tax flag must be derived while the default tax row is
     * still present in the working list, and only then is the server list replaced with the
     * filtered copy.
     */
    public void setupOrderItemTaxesServer() {
        setupNoDefaultTaxFlag();
        orderItemTaxesServer = getOrderItemTaxesServerWithoutDefaultTax();
    }

    /**
     * The flag is true when no working tax row carries the default tax id. With no default tax
     * configured the flag is left as it was.
     */
    private void setupNoDefaultTaxFlag() {
        Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();
        if (defaultTax == null) { return; }

        meta.setNoDefaultTax(IterableUtils.find(getOrderItemTaxes(),
                orderItemTax -> orderItemTax.getTaxId().compareTo(defaultTax.getId()) == 0)
        == null);
    }

    /**
     * Reverses setupOrderItemTaxesServer. It rebuilds the working list from clones of the server
     * rows and, unless meta says the default tax was absent, re-adds a default-tax row at index 0
     * holding what the server rows do not account for. Example: taxPerUnit 1.30 and server rows
     * summing to 0.30 give a default row of 1.00.
     */
    public void setupOrderItemTaxes(ArrayList<OrderItem> itemTaxes) {
        if (getOrderItemType().equals(ORDER_ITEM_TYPE_ITEM) ||
                getOrderItemType().equals(ORDER_ITEM_TYPE_GRATUITY) ||
                getOrderItemType().equals(ORDER_ITEM_TYPE_SUB_ITEM)) {
            orderItemTaxes = new ArrayList<>();
            for (OrderItem orderItemTax : itemTaxes) {
                orderItemTaxes.add(orderItemTax.clone());
            }

            if (!meta.noDefaultTax()) {
                // Make sure the default tax (if any) is the first in the list
                BigDecimal totalTaxPerUnit = BigDecimal.ZERO;
                for (OrderItem orderItemTax : itemTaxes) {
                    totalTaxPerUnit = totalTaxPerUnit.add(orderItemTax.getTaxPerUnit());
                }
                BigDecimal remainderFromDefaultTax = this.getTaxPerUnit().subtract(totalTaxPerUnit);

                Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();
                if (defaultTax == null) return;

                // Java parses this as A || ((custom && zero price) ? categoryEnabled : (discount >
                // 0 && |discount − price| ≤ 0.001)). A row is added when the remainder exceeds
                // 0.001, when a zero-price custom item's category has the default tax enabled, or
                // when an item is discounted down to its price. In the last case the remainder can
                // be zero, yet the row still records that the tax applies.
                if (remainderFromDefaultTax.compareTo(new BigDecimal("0.001")) > 0
                        || (this.isCustomItem() && BigDecimalKt.isZero(this.getPrice())
                        ? defaultTax.isTaxEnabledForCategoryId(getCategoryId())
                        : BigDecimalKt.isPositive(this.getDiscountAmount())
                        && this.getDiscountAmount().subtract(this.getPrice()).abs().compareTo(new BigDecimal("0.001")) <= 0)) {
                    OrderItem orderItemTax = new OrderItem(false);
                    orderItemTax.setTaxPerUnit(remainderFromDefaultTax);
                    orderItemTax.setTaxId(defaultTax.getId());
                    getOrderItemTaxes().add(0, orderItemTax);
                }
            }
        }
    }

    public ArrayList<OrderItem> getOrderItemTaxes() {
        if (orderItemTaxes == null) {
            orderItemTaxes = new ArrayList<>();
        }
        return orderItemTaxes;
    }

    /**
     * Adds zero-amount default-tax rows only when no default row exists yet, the item's taxPerUnit
     * already equals the sum of its rows, and the product enables the default tax for this service
     * mode. Both getDefaultTax() and getProduct() must be non-null here.
     */
    public void reevaluateDefaultTax(boolean isDineIn) {
        Long defaultTaxId = talnorio.getInstance().getMenuRegistry().getDefaultTax().getId();

        OrderItem existingDefaultTaxOrderItem = IterableUtils.find(getOrderItemTaxes(),
                orderItemTax -> orderItemTax.getTaxId().equals(defaultTaxId));
        if (existingDefaultTaxOrderItem == null) {
            BigDecimal totalTaxPerUnit = BigDecimal.ZERO;
            for (OrderItem orderItemTax : getOrderItemTaxes()) {
                totalTaxPerUnit = totalTaxPerUnit.add(orderItemTax.getTaxPerUnit());
            }

            if ((this.getTaxPerUnit().compareTo(totalTaxPerUnit) == 0)
                && IterableUtils.find(isDineIn ? getProduct().getTaxesEnabled()
                    : getProduct().getToGoTaxesEnabled(),
                    tax -> tax.getId().equals(defaultTaxId)) != null) {
                // Zero Sales Tax
                for (OrderItem orderItem : itemAndAddons()) {
                    // Each item and add-on is checked on its own, so one that already has a
                    // default-tax row is not given a duplicate.
                    if (IterableUtils.find(orderItem.getOrderItemTaxes(),
                            orderItemTax -> orderItemTax.getTaxId().equals(defaultTaxId)) == null) {
                        OrderItem orderItemTax = new OrderItem(false);
                        orderItemTax.setTaxId(defaultTaxId);
                        orderItemTax.setTaxPerUnit(BigDecimal.ZERO);
                        orderItem.getOrderItemTaxes().add(orderItemTax);
                    }
                }
            }
        }
    }

    public BigDecimal getRefundedDiscountAmount() {
        return refundedDiscountAmount;
    }
    public void setRefundedDiscountAmount(BigDecimal refundedDiscountAmount) {
        this.refundedDiscountAmount = refundedDiscountAmount;
    }

    public Long getCreatedOnClient() {
        return createdOnClient;
    }

    public void setCreatedOnClient(Long createdOnClient) {
        this.createdOnClient = createdOnClient;
    }

    public Long getDiscountCategory() {
        return discountCategory;
    }

    public void setDiscountCategory(Long discountCategory) {
        this.discountCategory = discountCategory;
    }

    /**
     * A null price reads as zero and the zero is stored, so later code such as
     * getVariableBundlePrice, which reads the field directly, sees a non-null value once this
     * getter has run.
     */
    public BigDecimal getPrice() {
        if (price == null){
            price = BigDecimal.ZERO;
        }
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getPositionNo() {
        if (positionNo == null){
            positionNo = 0;
        }
        return positionNo;
    }

    public void setPositionNo(Integer positionNo) {
        this.positionNo = positionNo;
    }

    public Long getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Long serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    /**
     * A null flag reads as false without being stored. isAddon and isInclusive, by contrast,
     * return the raw Boolean and can return null.
     */
    public Boolean isDeleted() {
        return isDeleted != null ? isDeleted : false;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Falls back to productName when no name is set, so getName() can still return null when both
     * are unset.
     */
    public String getName() {
        return name != null ? name : getProductName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDiscountType() {
        if (discountType == null){
            discountType = "";
        }
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCategoryModifierType() {
        return categoryModifierType;
    }

    public void setCategoryModifierType(String categoryModifierType) {
        this.categoryModifierType = categoryModifierType;
    }

    public BigDecimal getRefundedPrice() {
        return refundedPrice;
    }
    public void setRefundedPrice(BigDecimal refundedPrice) {
        this.refundedPrice = refundedPrice;
    }

    public Boolean isAddon() {
        return isAddon;
    }

    public void setIsAddon(Boolean isAddon) {
        this.isAddon = isAddon;
    }

    /**
     * Returns the live list. Like getSubItems, it only fills in back-links that are null.
     */
    public ArrayList<OrderItem> getAddOns() {
        if (addOns == null){
            addOns = new ArrayList<>();
        }

        for (OrderItem addOn : addOns) {
            if (addOn.getParentOrderItem() == null) {
                addOn.setParentOrderItem(this);
            }
        }

        return addOns;
    }

    /**
     * The list must be non-null because the loop dereferences it. Unlike the getter, it overwrites
     * every add-on's parent link with this item.
     */
    public void setAddOns(ArrayList<OrderItem> addOns) {
        this.addOns = addOns;
        for (OrderItem addOn : addOns) {
            addOn.parentOrderItem = this;
        }
    }

    public Long getPaymentInfoId() {
        return paymentInfoId;
    }

    public void setPaymentInfoId(Long paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

    public BigDecimal getDiscountAmount() {
        if (discountAmount == null){
            discountAmount = BigDecimal.ZERO;
        }
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getMetaData() {
        return metaData;
    }

    /**
     * Re-parsing replaces meta entirely, so changes made to the old meta object are lost unless
     * metaToMetaData ran first.
     */
    public void setMetaData(String metaData) {
        this.metaData = metaData;
        this.meta = new OrderMeta(metaData);
    }

    public OrderMeta getMeta() {
        return meta;
    }

    public void setMeta(OrderMeta meta) {
        this.meta = meta;
    }

    public String getComments() {
        if (comments == null) {
            comments = "";
        }
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Boolean isInclusive() {
        return isInclusive;
    }

    public void setIsInclusive(Boolean isInclusive) {
        this.isInclusive = isInclusive;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getParentOrderDetailId() {
        return parentOrderDetailId;
    }

    public void setParentOrderDetailId(Long parentOrderDetailId) {
        this.parentOrderDetailId = parentOrderDetailId;
    }

    public BigDecimal getCustomDiscountAmtServer() {
        if (customDiscountAmtServer == null){
            customDiscountAmtServer = BigDecimal.ZERO;
        }
        return customDiscountAmtServer;
    }

    public void setCustomDiscountAmtServer(BigDecimal customDiscountAmtServer) {
        this.customDiscountAmtServer = customDiscountAmtServer;
    }

    public String getProductTypeServer() {
        return productTypeServer;
    }

    public void setProductTypeServer(String productTypeServer) {
        // A null string leaves productType as it was. Any string not matched below maps to
        // RegisterItem.Type.None.
        this.productTypeServer = productTypeServer;
        if (productTypeServer == null) return;

        switch (productTypeServer) {
            case "REGULAR":
                this.productType = RegisterItem.Type.Product;
                break;
            case "CUSTOM":
                this.productType = RegisterItem.Type.Custom;
                break;
            case "GIFTCARD":
                this.productType = RegisterItem.Type.GiftCard;
                break;
            case "BUNDLE":
                this.productType = RegisterItem.Type.Bundle;
                break;
            case "ASSEMBLY":
                this.productType = RegisterItem.Type.Assembly;
                break;
            case "SERVICE":
                this.productType = RegisterItem.Type.Service;
                break;
            default:
                this.productType = RegisterItem.Type.None;
                break;
        }
    }

    /**
     * Derives the enum lazily from the server string. When that string is also null, the result
     * stays null, which callers such as isCustomItem guard against.
     */
    public RegisterItem.Type getProductType() {
        if (productType == null) {
            setProductTypeServer(this.getProductTypeServer());
        }
        return productType;
    }
    /**
     * The argument must be non-null because switching on a null enum throws. Types without a case
     * here, such as Discount or None, set the server string to null.
     */
    public void setProductType(RegisterItem.Type productType) {
        this.productType = productType;

        switch (productType) {
            case Product:
                this.productTypeServer = "REGULAR";
                break;
            case Custom:
                this.productTypeServer = "CUSTOM";
                break;
            case GiftCard:
                this.productTypeServer = "GIFTCARD";
                break;
            case Bundle:
                this.productTypeServer = "BUNDLE";
                break;
            case Assembly:
                this.productTypeServer = "ASSEMBLY";
                break;
            case Service:
                this.productTypeServer = "SERVICE";
                break;
            default:
                this.productTypeServer = null;
                break;
        }
    }

    /**
     * A cache of the menu product for productId. getProduct() refreshes it when the ids differ;
     * setProduct assigns it directly.
     */
    private Product product;

    /**
     * Looks the product up again whenever productId is set and differs from the cached product's
     * id. With a null productId it returns whatever setProduct stored. A failed lookup leaves the
     * cache null and logs only for regular products.
     */
    public Product getProduct() {
        if (productId != null && (product == null || !product.getId().equals(productId))) {
            product = talnorio.getInstance().getMenuRegistry().findProductById(productId);

            if (product == null && productType == RegisterItem.Type.Product) {
                Logger.debug("Unable to findProductById: " + productId);
            }
        }
        return product;
    }

    public Boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(Boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public String getCreatedOn() {
        return createdOn;
    }
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public Long getProductId() {
        return productId;
    }
    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getDiscountProvider() {
        return discountProvider;
    }
    public void setDiscountProvider(Long discountProvider) {
        this.discountProvider = discountProvider;
    }

    /**
     * Reads as zero when unset and stores the zero. The tax code relies on this when it adds to
     * taxPerUnit on rows made with OrderItem(false).
     */
    public BigDecimal getTaxPerUnit() {
        if (taxPerUnit == null){
            taxPerUnit = BigDecimal.ZERO;
        }
        return taxPerUnit;
    }

    public void setTaxPerUnit(BigDecimal taxPerUnit) {
        this.taxPerUnit = taxPerUnit;
    }

    public Long getModifiedOnClient() {
        return modifiedOnClient;
    }
    public void setModifiedOnClient(Long modifiedOnClient) {
        this.modifiedOnClient = modifiedOnClient;
    }

    public Long getTaxId() {
        return taxId;
    }
    public void setTaxId(Long taxId) {
        this.taxId = taxId;
    }

    /**
     * A missing value reads as ONE without being stored, so an item with no per-unit figure counts
     * as one unit in every scaling calculation.
     */
    public BigDecimal getQuantityPerUnit() {
        return quantityPerUnit != null ? quantityPerUnit : BigDecimal.ONE;
    }
    /**
     * Zero is stored and returns early so the child's own quantity is untouched. Otherwise a child
     * recomputes its quantity from the parent: weighable parent products use the per-unit value as
     * is, others multiply by the parent's quantity. Example: parent quantity 3 and quantityPerUnit
     * 2 give quantity 6. This assignment does not cascade further.
     */
    public void setQuantityPerUnit(BigDecimal quantityPerUnit) {

        if (BigDecimalKt.isZero(quantityPerUnit)) {
            // when we want to make quantity zero
            this.quantityPerUnit = quantityPerUnit;
            return;
        }

        if (this.parentOrderItem != null) {
            this.quantity = this.parentOrderItem.getProduct() != null
                    && this.parentOrderItem.getProduct().isWeighable() ?
                    quantityPerUnit : quantityPerUnit.multiply(this.parentOrderItem.getQuantity());
        }

        this.quantityPerUnit = quantityPerUnit;
    }

    /**
     * A missing quantity reads as ONE and is stored, so the getter can change the object on first
     * read.
     */
    public BigDecimal getQuantity() {
        if (quantity == null){
            quantity = BigDecimal.ONE;
        }
        return quantity;
    }

    /**
     * Only the first non-null call records quantityOriginal. Add-ons are rescaled only when the
     * product resolves and is not weighable, while sub-items are always rescaled. Example:
     * quantity 2 and an add-on with quantityPerUnit 3 give the add-on quantity 6. A null argument
     * is stored and nothing is propagated.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        if (this.quantityOriginal == null) {
            this.quantityOriginal = quantity;
        }
        if (quantity != null) {
            if (this.getProduct() != null && !this.getProduct().isWeighable()) {
                for (OrderItem addon : getAddOns()) {
                    addon.setQuantity(quantity.multiply(addon.getQuantityPerUnit()));
                }
            }
            for (OrderItem subItem : getSubItems()) {
                subItem.setQuantity(subItem.getQuantityPerUnit().multiply(quantity));
            }
        }
    }

    public BigDecimal getQuantityOriginal() {
        return quantityOriginal != null ? quantityOriginal : BigDecimal.ONE;
    }

    /**
     * Reads the cached product field rather than getProduct(), so add-ons are only scaled when the
     * product is already loaded. Sub-items are skipped when the new value is not positive.
     * Children's fields are set directly, so grandchildren are not updated.
     */
    public void setQuantityOriginal(BigDecimal quantityOriginal) {
        this.quantityOriginal = quantityOriginal;
        if (this.product != null && !this.product.isWeighable()) {
            for (OrderItem addon : getAddOns()) {
                addon.quantityOriginal = quantityOriginal.multiply(addon.getQuantityPerUnit());
            }
        }
        for (OrderItem subItem : getSubItems()) {
            if (BigDecimalKt.isPositive(quantityOriginal)) {
                subItem.quantityOriginal = subItem.getQuantityPerUnit().multiply(quantityOriginal);
            }
        }
    }

    public BigDecimal getQuantityBeforeRefund() {
        return this.getQuantityOriginal().add(this.getRefundedQuantity());
    }

    /**
     * Needs a non-null meta. Example: quantityPerUnit 2 with a default quantity of 1 gives 1 extra
     * unit, and quantityPerUnit 0 with a default of 1 gives −1.
     */
    public BigDecimal getQuantityPerUnitMinusDefault() {
        return this.getQuantityPerUnit().subtract(this.getMeta().getDefaultQuantity());
    }

    /**
     * A top-level item multiplies by its own quantity. A child multiplies by its parent's quantity
     * unless the parent's product is weighable. The child branch requires the parent's product to
     * resolve.
     */
    public BigDecimal getQuantityMinusDefault() {
        if (this.getParentOrderItem() == null) {
            return this.getQuantityPerUnitMinusDefault().multiply(this.getQuantity());
        }
        return this.getParentOrderItem().getProduct().isWeighable() ? this.getQuantityPerUnitMinusDefault() :
            this.getQuantityPerUnitMinusDefault().multiply(this.getParentOrderItem().getQuantity());
    }

    public BigDecimal getSentQuantity() {
        if (this.sentQuantity == null) {
            this.sentQuantity = BigDecimal.ZERO;
        }
        return this.sentQuantity;
    }

    /**
     * Mirrors setQuantity, but add-ons are also rescaled when the product is not loaded. The
     * sub-item pass skips a null value; the add-on pass does not check, so null can only be passed
     * when there are no add-ons.
     */
    public void setSentQuantity(BigDecimal sentQuantity) {
        this.sentQuantity = sentQuantity;
        if (this.sentQuantityOriginal == null) {
            this.sentQuantityOriginal = sentQuantity;
        }
        if (this.product == null || !this.product.isWeighable()) {
            for (OrderItem addon : this.getAddOns()) {
                addon.setSentQuantity(sentQuantity.multiply(addon.getQuantityPerUnit()));
            }
        }
        for (OrderItem subItem : this.getSubItems()) {
            if (sentQuantity != null) {
                subItem.setSentQuantity(sentQuantity.multiply(subItem.getQuantityPerUnit()));
            }
        }
    }

    public BigDecimal getSentQuantityOriginal() {
        if (this.sentQuantityOriginal == null) {
            this.sentQuantityOriginal = BigDecimal.ZERO;
        }
        return this.sentQuantityOriginal;
    }

    /**
     * Unlike setSentQuantity, this always overwrites and recurses through the children's own
     * setters, so grandchildren are updated too. The add-on pass expects a non-null value.
     */
    public void setSentQuantityOriginal(BigDecimal sentQuantityOriginal) {
        this.sentQuantityOriginal = sentQuantityOriginal;
        if (this.product == null || !this.product.isWeighable()) {
            for (OrderItem addon : this.getAddOns()) {
                addon.setSentQuantityOriginal(sentQuantityOriginal.multiply(addon.getQuantityPerUnit()));
            }
        }
        for (OrderItem subItem : this.getSubItems()) {
            if (sentQuantityOriginal != null) {
                subItem.setSentQuantityOriginal(sentQuantityOriginal.multiply(subItem.getQuantityPerUnit()));
            }
        }
    }

    public BigDecimal getPrintedQuantityOriginal() {
        return printedQuantityOriginal;
    }

    public void setPrintedQuantityOriginal(BigDecimal printedQuantityOriginal) {
        this.printedQuantityOriginal = printedQuantityOriginal;
    }

    /**
     * The printed amount is held in meta, not in a field of its own, so it is serialized only
     * through metaData.
     */
    public BigDecimal getAmountPrinted() {
        if (this.getMeta() != null) {
            return getMeta().getAmountPrinted();
        }
        return BigDecimal.ZERO;
    }

    /**
     * A null amount is ignored. A missing meta is created first so the value has somewhere to
     * live.
     */
    public void setAmountPrinted(BigDecimal amountPrinted) {
        if (amountPrinted != null) {
            if (this.getMeta() == null) {
                this.meta = new OrderMeta("");
            }
            getMeta().setAmountPrinted(amountPrinted);
        }
    }

    public BigDecimal getAmountPrintedOriginal() {
        if (amountPrintedOriginal == null) {
            amountPrintedOriginal = BigDecimal.ZERO;
        }
        return amountPrintedOriginal;
    }

    public void setAmountPrintedOriginal(BigDecimal amountPrintedOriginal) {
        this.amountPrintedOriginal = amountPrintedOriginal;
    }

    /**
     * With add-ons present, the result sums the stored server-side shares over itemAndAddons(),
     * which for a variable bundle means the sub-items and their add-ons rather than this item.
     * Without add-ons it is this item's own stored value.
     */
    public BigDecimal getDiscountCustomAmt() {
        BigDecimal discountCustomAmt = BigDecimal.ZERO;
        if (getAddOns().size() > 0) {
            for (OrderItem orderItem : itemAndAddons()) {
                discountCustomAmt = discountCustomAmt.add(orderItem.getCustomDiscountAmtServer());
            }
        } else {
            discountCustomAmt = getCustomDiscountAmtServer();
        }
        return discountCustomAmt;
    }

    /**
     * Only ITEM and GRATUITY lines take a custom discount. meta keeps the amount as entered, and
     * the server field gets it net of inclusive tax. Example: 11.00 with one 10% inclusive tax
     * gives a rate of 1.10 and a net of 10.0000000000. getTotalInclusiveRate also drops tax rows
     * whose ids are missing from the menu.
     */
    public void setDiscountCustomAmt(BigDecimal discountCustomAmt) {

        if (!this.orderItemType.equals(ORDER_ITEM_TYPE_ITEM) && !this.orderItemType.equals(ORDER_ITEM_TYPE_GRATUITY)) {
            return;
        }

        this.getMeta().setCustomDiscount(discountCustomAmt);

        discountCustomAmt = discountCustomAmt.divide(getTotalInclusiveRate(), 10, RoundingMode.HALF_UP);
        this.setCustomDiscountAmtServer(discountCustomAmt);

        BigDecimal subtotal = getPriceWithAddons();

        // Weighable products and items without a product stop here, keeping the whole net discount
        // on this row.
        if (this.getProduct() == null || this.getProduct().isWeighable()) {
            return;
        }

        // Splits the discount across the item and its add-ons by each row's price over the
        // subtotal. Example: item 8.00 and add-on 2.00 give a subtotal of 10.00, so a net 10.00
        // splits into 8.00 and 2.00. The meta share is scaled from this item's discountAmount
        // field, not from the argument.
        if (this.getAddOns().size() > 0 && BigDecimalKt.isPositive(subtotal)) {
            for (OrderItem orderItem : itemAndAddons()) {
                orderItem.setCustomDiscountAmtServer(orderItem.getPrice()
                        .divide(subtotal, 10, RoundingMode.HALF_UP)
                        .multiply(discountCustomAmt));
                orderItem.getMeta().setCustomDiscount(orderItem.getPrice()
                        .divide(subtotal, 10, RoundingMode.HALF_UP)
                        .multiply(this.discountAmount));
            }
        }
    }

    public Long getBaseProductId() {
        return baseProductId;
    }

    public void setBaseProductId(Long baseProductId) {
        this.baseProductId = baseProductId;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isInclusiveTaxesReduced() {
        return isInclusiveTaxesReduced;
    }
    public void setIsInclusiveTaxesReduced(boolean inclusiveTaxesReduced) {
        isInclusiveTaxesReduced = inclusiveTaxesReduced;
    }

    public ArrayList<OrderItem> getDeletedAddons() {
        if (this.deletedAddons == null) {
            deletedAddons = new ArrayList<>();
        }
        return deletedAddons;
    }

    public void setDeletedAddons(ArrayList<OrderItem> deletedAddons) {
        this.deletedAddons = deletedAddons;
    }

    public ArrayList<PrinterInfo> getItemPrinterInfos() {
        if (itemPrinterInfos == null) {
            itemPrinterInfos = new ArrayList<>();
        }
        return itemPrinterInfos;
    }

    public void setItemPrinterInfos(ArrayList<PrinterInfo> itemPrinterInfos) {
        this.itemPrinterInfos = itemPrinterInfos;
    }

    public OrderItem getParentOrderItem() {
        return parentOrderItem;
    }

    public BigDecimal getTotalInclusiveTax() {
        return totalInclusiveTax;
    }
    public void setTotalInclusiveTax(BigDecimal totalInclusiveTax) {
        this.totalInclusiveTax = totalInclusiveTax;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setParentOrderItem(OrderItem parentOrderItem) {
        this.parentOrderItem = parentOrderItem;
    }

    public String getSkuNumber() {
        return skuNumber;
    }
    public void setSkuNumber(String skuNumber) {
        this.skuNumber = skuNumber;
    }

    public boolean isTracksQuantity() {
        return isTracksQuantity;
    }
    public void setIsTracksQuantity(boolean tracksQuantity) {
        isTracksQuantity = tracksQuantity;
    }

    public boolean isNewlyAdded() {
        return isNewlyAdded;
    }
    public void setIsNewlyAdded(boolean newlyAdded) {
        isNewlyAdded = newlyAdded;
    }

    public Integer isVariable() {
        if (this.isVariable == null) {
            this.isVariable = 0;
        }
        return this.isVariable;
    }
    public void setIsVariable(Integer isVariable) {
        this.isVariable = isVariable;
    }

    public MenuItem getParentMenuItem() {
        return parentMenuItem;
    }
    public void setParentMenuItem(MenuItem parentMenuItem) {
        this.parentMenuItem = parentMenuItem;
    }

    /**
     * Deselecting restores the quantity to quantityOriginal, which is ONE if it was never set, and
     * that change cascades through setQuantity.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        if (!selected) {
            setQuantity(getQuantityOriginal());
        }
    }

    public boolean isAdditionalItemOnFire() {
        return isAdditionalItemOnFire;
    }
    public void setAdditionalItemOnFire(boolean additionalItemOnFire) {
        isAdditionalItemOnFire = additionalItemOnFire;
    }

    public String getCardHolderName() {
        if (cardHolderName == null) {
            cardHolderName = "";
        }
        return cardHolderName;
    }
    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        if (cardNumber == null) {
            cardNumber = "";
        }
        return cardNumber;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getAuthCode() {
        if (this.authCode == null) {
            this.authCode = "";
        }
        return this.authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }


    public BigDecimal getCashRounding() {
        return cashRounding;
    }
    public void setCashRounding(BigDecimal cashRounding) {
        this.cashRounding = cashRounding;
    }

    /**
     * super.clone() makes the field-by-field copy and pasteTo then replaces the listed fields with
     * fresh values and cloned lists. Fields pasteTo does not set keep whatever super.clone
     * produced. If super.clone throws, a fresh default item is returned instead.
     */
    @Override
    public OrderItem clone() {
        OrderItem newOrderItem;
        try {
            newOrderItem = (OrderItem) super.clone();
            pasteTo(newOrderItem);
        } catch (final CloneNotSupportedException e) {
            newOrderItem = new OrderItem();
        }
        return newOrderItem;
    }

    /**
     * Copies values field by field through the setters, so each setter's side effects run on the
     * target, including the quantity propagation and the meta re-parse. Child lists are cloned
     * element by element, so the copy has its own add-ons, sub-items, tax rows and discount rows.
     */
    public void pasteTo(OrderItem orderItem) {
        orderItem.setId(this.getId());
        // Rebuilding from toString() gives an equal value with the same scale.
        orderItem.setQuantity(new BigDecimal(this.getQuantity().toString()));
        orderItem.setQuantityPerUnit(new BigDecimal(this.getQuantityPerUnit().toString()));
        orderItem.setDiscountName(this.getDiscountName());
        orderItem.setDiscountType(this.getDiscountType());
        orderItem.setDiscountValue(this.getDiscountValue());
        orderItem.setDiscountAmount(new BigDecimal(this.getDiscountAmount().toString()));
        orderItem.setCustomDiscountAmtServer(new BigDecimal(this.getCustomDiscountAmtServer().toString()));
        orderItem.setDiscountId(this.getDiscountId());
        orderItem.setDiscountCategory(this.getDiscountCategory());
        orderItem.setDiscountProvider(this.getDiscountProvider());
        orderItem.setComments(this.getComments());
        orderItem.setName(this.getName());
        orderItem.setOrderItemType(this.getOrderItemType());
        orderItem.setPrice(new BigDecimal(this.getPrice().toString()));
        orderItem.setTaxPerUnit(new BigDecimal(this.getTaxPerUnit().toString()));
        orderItem.setTaxId(this.getTaxId());
        orderItem.setProductId(this.getProductId());
        orderItem.setBaseProductId(this.getBaseProductId());
        orderItem.setProduct(getProduct());
        orderItem.setIsVariable(isVariable());
        orderItem.setIsInclusiveTaxesReduced(isInclusiveTaxesReduced());

        ArrayList<OrderItem> clonedAddOns = new ArrayList<>();
        for (OrderItem orderItemAddOn : this.getAddOns()) {
            clonedAddOns.add(orderItemAddOn.clone());
        }
        // setAddOns also points each cloned add-on's parent link at the copy.
        orderItem.setAddOns(clonedAddOns);

        ArrayList<OrderItem> clonedOrderItemTaxes = new ArrayList<>();
        for (OrderItem orderItemTax : this.getOrderItemTaxes()) {
            clonedOrderItemTaxes.add(orderItemTax.clone());
        }
        // Assigned directly because there is no setter for the working tax list.
        orderItem.orderItemTaxes = clonedOrderItemTaxes;

        ArrayList<OrderItem> clonedDeletedAddons = new ArrayList<>();
        for (OrderItem orderItemDeleted : this.getDeletedAddons()) {
            clonedDeletedAddons.add(orderItemDeleted.clone());
        }
        orderItem.setDeletedAddons(clonedDeletedAddons);

        ArrayList<OrderItem> clonedSubItems = new ArrayList<>();
        for (OrderItem subItem : this.getSubItems()) {
            clonedSubItems.add(subItem.clone());
        }
        orderItem.setSubItems(clonedSubItems);

        // setSelected(false) calls setQuantity(getQuantityOriginal()), so the copy's final
        // quantity is the quantityOriginal it carries, which is not necessarily the quantity
        // copied above.
        orderItem.setSelected(false);

        ArrayList<OrderItem> clonedDetailDiscounts = new ArrayList<>();
        for (OrderItem detailDiscount : this.getOrderDetailDiscounts()) {
            clonedDetailDiscounts.add(detailDiscount.clone());
        }
        orderItem.setOrderDetailDiscounts(clonedDetailDiscounts);

        orderItem.setSentQuantity(new BigDecimal(this.getSentQuantity().toString()));
        orderItem.setPositionNo(this.getPositionNo());
        orderItem.setServiceProviderId(this.getServiceProviderId());
        orderItem.setPaymentInfoId(this.getPaymentInfoId());

        if (getProductType() != null) {
            orderItem.setProductType(getProductType());
        }
        orderItem.isInclusiveTaxesReduced = this.isInclusiveTaxesReduced;
        orderItem.setCategoryId(this.getCategoryId());
        // setMetaData parses the source's serialized string; setMeta then replaces that with a
        // parse of the source's current meta, so meta edits not yet written back are carried over.
        orderItem.setMetaData(this.getMetaData());
        if (this.getMeta() != null) {
            orderItem.setMeta(new OrderMeta(this.getMeta().toMetaData()));
        }
    }

    /**
     * Produces a copy meant to stand as a new line: the item, its add-ons, its sub-items and the
     * sub-items' add-ons get new ids from generateNextCgid, and every tax row is reset to id 0.
     * Discount rows and deleted add-ons keep the ids they were cloned with.
     */
    public OrderItem clonedOrderItem() {
        OrderItem clonedOrderItem = clone();
        clonedOrderItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
        Logger.debug("cloned order item"+this.getId()+"to "+clonedOrderItem.getId());
        for (OrderItem clonedOrderItemAddOn : clonedOrderItem.getAddOns()) {
            clonedOrderItemAddOn.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
            for (OrderItem itemAddOnTax : clonedOrderItemAddOn.getOrderItemTaxes()) {
                itemAddOnTax.setId(0L);
            }
        }
        for (OrderItem orderItemTax : clonedOrderItem.getOrderItemTaxes()) {
            orderItemTax.setId(0L);
        }
        for (OrderItem clonedSubItem : clonedOrderItem.getSubItems()) {
            clonedSubItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
            for (OrderItem subItemAddOn : clonedSubItem.getAddOns()) {
                subItemAddOn.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                for(OrderItem subItemAddOnTax : subItemAddOn.getOrderItemTaxes()) {
                    subItemAddOnTax.setId(0L);
                }
            }
            for (OrderItem clonedSubItemTax : clonedSubItem.getOrderItemTaxes()) {
                clonedSubItemTax.setId(0L);
            }
        }
        return clonedOrderItem;
    }

    /**
     * Equality is used to spot lines that can be merged. Identity or super.equals wins first.
     * Otherwise the two lines must match on product id, custom discount, comments, course and
     * position, sub-item product ids in order, and add-ons pairwise. Custom items are never equal
     * through this path.
     */
    @Override
    public boolean equals(Object other) {
        boolean equals = super.equals(other);
        if (!equals && other instanceof OrderItem) {
            OrderItem otherItem = (OrderItem) other;

            boolean productId = otherItem.getProductId() != null && this.getProductId() != null && otherItem.getProductId().equals(this.getProductId());
            // When the other item has a parent (an add-on or sub-item), custom discounts are not
            // compared at all.
            boolean customDiscount = otherItem.getParentOrderItem() != null ? true :
                    otherItem.getCustomDiscount() == null && this.getCustomDiscount() == null ||
                            otherItem.getCustomDiscount() != null && this.getCustomDiscount() != null &&
                                    otherItem.getCustomDiscount().equals(this.getCustomDiscount());
            boolean comments = otherItem.getComments().equals(this.getComments());
            boolean addons = otherItem.getAddOns().size() == this.getAddOns().size();
            boolean positionNo = otherItem.getPositionNo() == null && this.getPositionNo() == null ||
                    otherItem.getPositionNo() != null && this.getPositionNo() != null &&
                            otherItem.getPositionNo().equals(this.getPositionNo());
            boolean courseNo = otherItem.getCourseNo().compareTo(getCourseNo()) == 0;
            boolean subItems = true;
            if (this.getSubItems().size() > 0) {
                subItems = this.getSubItems().size() == otherItem.getSubItems().size();
                if (subItems) {
                    for (int i=0; i<this.getSubItems().size(); i++) {
                        // Sub-item product ids are compared with equals on this item's id, so each
                        // sub-item here needs a non-null productId.
                        if (!this.getSubItems().get(i).getProductId().equals(otherItem.getSubItems().get(i).getProductId())) {
                            subItems = false;
                        }
                    }
                }
            }

            if (addons) {
                for (int i=0; i<this.getAddOns().size(); i++) {
                    if (!this.getAddOns().get(i).equals(otherItem.getAddOns().get(i))) {
                        addons = false;
                        break;
                    }
                }
            }
            // A second pass over every pair of add-ons. Any two sharing a product id but differing
            // in quantityPerUnit make the items unequal at once, even if the pairwise check
            // passed.
            if (addons) {
                for (OrderItem myAddOn : this.getAddOns()) {
                    for (OrderItem otherAddOn : otherItem.getAddOns()) {
                        if (myAddOn.getProduct() != null && otherAddOn.getProduct() != null
                                && myAddOn.getProduct().getId().equals(otherAddOn.getProduct().getId())) {
                            if (myAddOn.getQuantityPerUnit().compareTo(otherAddOn.getQuantityPerUnit()) != 0) {
                                return false;
                            }
                        }
                    }
                }
            }
            if (isCustomItem()) {
                equals = false;
            }
            else if (productId && customDiscount && comments && addons && positionNo && courseNo && subItems) {
                equals = true;
            } else {
                equals = false;
            }
        }
        return equals;
    }

    /**
     * Builds a new list of the rows that carry price and tax. A variable bundle yields its
     * sub-items and their add-ons but not itself. Anything else yields itself and its add-ons, and
     * a bundle also adds its sub-items' add-ons but not the sub-items. Many methods here skip
     * `this` when iterating the result.
     */
    public ArrayList<OrderItem> itemAndAddons() {

        ArrayList<OrderItem> orderItems = new ArrayList<>();
        if (isVariableBundle()) {
            if (this.getSubItems().size() > 0) {
                orderItems.addAll(this.getSubItems());
            }
            for (OrderItem subItem : this.getSubItems()) {
                if (subItem.getAddOns().size() > 0) {
                    orderItems.addAll(subItem.getAddOns());
                }
            }
        }
        else {
            orderItems.add(this);
            if (this.getAddOns().size() > 0) {
                orderItems.addAll(this.getAddOns());
            }

            if (getProductType() == RegisterItem.Type.Bundle) {
                for (OrderItem subItem : this.getSubItems()) {
                    if (subItem.getAddOns().size() > 0) {
                        orderItems.addAll(subItem.getAddOns());
                    }
                }
            }
        }
        return orderItems;
    }

    /**
     * Serializes meta into metaData for this item and for each row in itemAndAddons(), including
     * each row's discount rows. For a variable bundle, this item's own discount rows are not
     * visited, because it is absent from that list.
     */
    public void metaToMetaData() {
        this.metaData = this.getMeta().toMetaData();

        for (OrderItem orderItem : itemAndAddons()) {
            if (orderItem != this) {
                orderItem.metaToMetaData();
            }

            for (OrderItem discount : orderItem.getOrderDetailDiscounts()) {
                discount.metaToMetaData();
            }
        }
    }

    /**
     * The reverse of metaToMetaData: each setMetaData call rebuilds meta from the stored string,
     * dropping any in-memory meta changes.
     */
    public void metaDataToMeta() {
        this.setMetaData(this.getMetaData());

        for (OrderItem orderItem : itemAndAddons()) {
            if (orderItem != this) {
                orderItem.setMetaData(orderItem.getMetaData());
            }

            for (OrderItem discount : orderItem.getOrderDetailDiscounts()) {
                discount.setMetaData(discount.getMetaData());
            }
        }
    }

    /**
     * Without meta the course number reads as 0, which hasCourseNo treats as no course.
     */
    public Integer getCourseNo() {
        return (getMeta() != null) ? getMeta().getCourseNo() : 0;
    }
    public boolean hasCourseNo() {
        return getCourseNo() != 0;
    }
    public void setCourseNo(int courseNo) {
        if (meta == null) {
            meta = new OrderMeta("");
        }
        meta.setCourseNo(courseNo);
    }


    public void setHoldFireStatus(HoldFireStatus holdFireStatus) {
        if (meta == null) {
            meta = new OrderMeta("");
        }
        meta.setHoldFireStatus(holdFireStatus);
    }
    public HoldFireStatus getHoldFireStatus() {
        return (meta != null) ? meta.getHoldFireStatus() : HoldFireStatus.None;
    }

    /**
     * Stores the fire time as an offset from createdOnClient in seconds. Example: created at 1000
     * and fired at 1090 store 90, and getFireTime returns 1090.
     */
    public void setFireTimeSinceCreated() {
        if (meta == null) {
            meta = new OrderMeta("");
        }
        meta.setFireTimeSinceCreated((int) (DateFormats.nowInSeconds() - createdOnClient));
    }
    public Long getFireTime() {
        if (meta == null) {
            return createdOnClient;
        }
        return createdOnClient + meta.getFireTimeSinceCreated();
    }

    public void setUserSetHoldFireStatus(UserSetHoldFireStatus userSetHoldFireStatus) {
        if (meta == null) {
            meta = new OrderMeta("");
        }
        meta.setUserSetHoldFireStatus(userSetHoldFireStatus);
    }
    public UserSetHoldFireStatus getUserSetHoldFireStatus() {
        return (meta != null) ? meta.getUserSetHoldFireStatus() : UserSetHoldFireStatus.ToBeHeld;
    }


    /**
     * Returns the bundle or assembly discount as a fraction of the sub-items' total at four
     * decimals. Example: sub-items worth 12.00 sold for 9.00 give 0.2500. It is negative when the
     * bundle costs more, and zero for other types or an empty total. savings() below computes the
     * same value.
     */
    public BigDecimal getSavings() {
        BigDecimal savings = BigDecimal.ZERO;
        if (this.getProductType() == RegisterItem.Type.Bundle || this.getProductType() == RegisterItem.Type.Assembly) {
            BigDecimal subItemsTotal = BigDecimal.ZERO;
            for (OrderItem subItem : this.getSubItems()) {
                subItemsTotal = subItemsTotal.add(subItem.getPrice().multiply(subItem.getQuantityPerUnit()));
            }

            if (BigDecimalKt.isPositive(subItemsTotal)) {
                savings = subItemsTotal.subtract(this.getPrice()).divide(subItemsTotal, 4, RoundingMode.HALF_UP);
            }
        }
        return savings;
    }

    /**
     * Product items show the product's inherited name; custom items, or items whose product is not
     * found, show the stored name.
     */
    public String nameToDisplay() {
        return getProduct() != null && !isCustomItem() ?
                getProduct().getNameInherited() : getName();
    }

    /**
     * Returns the custom discount as a negative amount, or null when the price is not positive or
     * the computed discount is not positive. equals compares lines on this value.
     */
    public BigDecimal getCustomDiscount() {
        BigDecimal customDiscount = null;
        if (BigDecimalKt.isPositive(this.getPrice())) {
            BigDecimal customDiscountCalculated = customDiscountCalculated();
            if (!BigDecimalKt.isPositive(customDiscountCalculated)) {
                return null;
            }
            customDiscount = customDiscountCalculated.negate();
        }

        return customDiscount;
    }


    /**
     * Loyalty rows report zero. For "C" the per-unit amount is multiplied by quantity. For "P" the
     * value is used as a percentage of the price: the plain price for weighable products,
     * otherwise the inclusive price with add-ons. Example: 20.00, value 10, quantity 2 gives 4.00.
     */
    public BigDecimal customDiscountCalculated() {

        BigDecimal customDiscount = BigDecimal.ZERO;
        if (this.isLoyaltyItem()) {
            return customDiscount;
        }

        if (getDiscountType().equals("C")) {
            customDiscount = discountCustomAmountInclusive().multiply(getQuantity());
        } else if (getDiscountType().equals("P")) {
            if (getProduct() != null && getProduct().isWeighable()) {
                customDiscount = getPrice().multiply(getDiscountValue()).multiply(getQuantity()).scaleByPowerOfTen(-2);
            }
            else {
                customDiscount = getPriceWithAddonsInclusive().multiply(getDiscountValue()).multiply(getQuantity()).scaleByPowerOfTen(-2);
            }
        }

        return customDiscount;
    }

    /**
     * The per-unit counterpart of customDiscountCalculated: "C" returns the value as is, "P" takes
     * that percentage of the inclusive price with add-ons, and any other type gives zero.
     */
    public BigDecimal discountCustomAmountInclusive() {
        BigDecimal customDiscount = BigDecimal.ZERO;

        if (getDiscountType().equals("C")) {
            customDiscount = getDiscountValue();
        } else if (getDiscountType().equals("P")) {
            customDiscount = getPriceWithAddonsInclusive().multiply(getDiscountValue()).scaleByPowerOfTen(-2);
        }

        return customDiscount;
    }


    /**
     * The item's own discount is counted once, while each other row's discount is weighted by its
     * quantityPerUnit. Example: an item discount of 1.00 and an add-on discount of 0.50 with
     * quantityPerUnit 2 total 2.00.
     */
    private BigDecimal getDiscountAmountWithAddons() {
        BigDecimal discount = this.getDiscountAmount();

        for (OrderItem addon : this.itemAndAddons()) {
            if (addon != this) {
                discount = discount.add(addon.getDiscountAmount().multiply(addon.getQuantityPerUnit()));
            }
        }

        return discount;
    }

    /**
     * These chain together. Example: price 10.00 plus add-ons worth 2.00, minus discounts of 1.00,
     * gives 11.00 net per item; tax of 0.88 makes 11.88 per item; quantity 2 gives 23.76.
     */
    public BigDecimal getPriceCalculatedPerItemWithoutTax() {
        return this.getPriceWithAddons().subtract(this.getDiscountAmountWithAddons());
    }
    public BigDecimal getPriceCalculatedPerItem() {
        return this.getPriceCalculatedPerItemWithoutTax().add(this.getTaxPerUnit());
    }
    public BigDecimal getPriceCalculated() {
        return this.getPriceCalculatedPerItem().multiply(this.getQuantity());
    }

    /**
     * Exclusions read "- NO name" and zero-priced add-ons read "- name". Add-ons with a positive
     * price return "".
     */
    public String addonTextToDisplay() {
        if (this.isExclusion()) {
            return "- NO "+this.getName();
        }
        else if (BigDecimalKt.isPositive(this.getPrice())) {
            return "";
        }
        else {
            return "- "+this.getName();
        }
    }

    public String addonTextToDisplayWithoutPrice() {
        if (this.isExclusion()) {
            return "- NO "+this.getName();
        }
        else {
            return "- "+this.getName();
        }
    }


    /**
     * Skips add-ons equal to their default quantity unless defaults are shown. When names are
     * shown, a header row with a null id and the modifier's name is inserted each time the
     * category changes, so add-ons grouped by category get one header per group. The modifier
     * lookup must succeed for every add-on category.
     */
    public ArrayList<OrderItem> getAddOnsToDisplay(boolean showDefaultModifiers, boolean showModifierName) {

        ArrayList<OrderItem> addOns = new ArrayList<>();
        Long categoryId = 0L;

        for (OrderItem addon : this.getAddOns()) {

            if (!showDefaultModifiers &&
                    !BigDecimalKt.isNotZero(addon.getQuantityPerUnitMinusDefault())) {
                continue;
            }

            if(showModifierName && !addon.getCategoryId().equals(categoryId)) {
                Modifier modifier = talnorio.getInstance().getMenuRegistry().findModifierByCategoryId(addon.categoryId);
                OrderItem addonCategory = new OrderItem();
                addonCategory.setId(null);
                addonCategory.setName(modifier.getModifierName());
                categoryId = modifier.getCategoryId();
                addOns.add(addonCategory);
            }
            addOns.add(addon);

        }

        return addOns;
    }

    /**
     * Same grouping as the overload above, with the filter chosen by the printer's
     * price-visibility setting. HideDefaults drops add-ons at their default quantity, HideFree
     * drops zero-priced ones and HideAll drops every add-on.
     */
    public ArrayList<OrderItem> getAddOnsToDisplay(
            PrinterInfo.PriceVisibility priceVisibilitySetting,
            boolean showModifierName) {

        boolean showAddon = true;
        ArrayList<OrderItem> addOns = new ArrayList<>();
        Long categoryId = 0L;

        for (OrderItem addon : this.getAddOns()) {

            switch (priceVisibilitySetting) {
                case ShowAll:
                    showAddon = true;
                    break;
                case HideDefaults:
                    showAddon = BigDecimalKt.isNotZero(addon.getQuantityPerUnitMinusDefault());
                    break;
                case HideFree:
                    showAddon = BigDecimalKt.isNotZero(addon.getPrice());
                    break;
                case HideAll:
                    showAddon = false;
                    break;
            }
            if (!showAddon) continue;

            if(showModifierName && !addon.getCategoryId().equals(categoryId)) {
                Modifier modifier = talnorio.getInstance().getMenuRegistry().findModifierByCategoryId(addon.categoryId);
                OrderItem addonCategory = new OrderItem();
                addonCategory.setId(null);
                addonCategory.setName(modifier.getModifierName());
                categoryId = modifier.getCategoryId();
                addOns.add(addonCategory);
            }
            addOns.add(addon);

        }

        return addOns;
    }

    /**
     * Uses the merchant's settings for showing default modifiers and modifier names.
     */
    public ArrayList<OrderItem> getAddOnsToDisplay() {
        return this.getAddOnsToDisplay(talnorio.getInstance().getAppComponent().getMerchantData().isShowDefaultModifiersInOrder(),
                talnorio.getInstance().getAppComponent().getMerchantData().isShowModifierNameInOrder());
    }

    /**
     * A quantity of one, or any exclusion, shows the text alone. Otherwise the quantity is placed
     * before or after it: with quantity 2, withTextPosition gives "- 2 x Cheese" and without it
     * gives "- Cheese x 2".
     */
    public String addonTextWithQuantityToDisplay(boolean withTextPosition, boolean showDefaults) {
        BigDecimal quantity;
        String modifierText = textToDisplayInOrder(showDefaults);
        if (showDefaults) {
            quantity = this.getQuantityPerUnit();
        } else {
            quantity = this.getQuantityPerUnitMinusDefault();
        }

        if (BigDecimalKt.isOne(quantity) || this.isExclusion()) {
            modifierText = String.format("- %1$s", modifierText);
        }
        else {
            if (withTextPosition) {
                modifierText = String.format("- %1$s x %2$s", quantity.toString(), modifierText);
            }
            else {
                modifierText = String.format("- %1$s x %2$s", modifierText, quantity.toString());
            }
        }
        return modifierText;
    }

    /**
     * Measurable products append the unit abbreviation to the quantity; others show the bare
     * number.
     */
    public String quantityToDisplay() {
        String quantityText;
        Product product = getProduct();
        if (product != null && product.isMeasurable()) {
            quantityText = this.getQuantity() + " " + UnitTypes.INSTANCE.getAbbreviation(product.unitTypeInherited());
        }
        else {
            quantityText = this.getQuantity().toString();
        }
        return quantityText;
    }

    public BigDecimal sumToDisplay() {
        return sumToDisplayIncludingTax(false);
    }
    public BigDecimal sumToDisplayInclusive() {
        return sumToDisplayIncludingTax(true);
    }
    /**
     * Loyalty and discount rows show their discount as a negative amount. Product, service-charge
     * and custom lines show price times quantity, using meta's inclusive price when includingTax
     * is set and it exists. Any other row shows its price as is.
     */
    public BigDecimal sumToDisplayIncludingTax(boolean includingTax) {
        BigDecimal sum;
        if (this.isLoyaltyItem()) {
            sum = this.getDiscountAmount().negate();
        } else if (this.isProductItem() ||
                this.isServiceChargeItem() ||
                this.isCustomItem()) {
            BigDecimal itemPrice = (includingTax && getMeta() != null
                    && getMeta().getPriceInclusive() != null) ?
                    getMeta().getPriceInclusive() : getPrice();
            sum = itemPrice.multiply(this.getQuantity());
        } else if (this.getDiscountId() != 0) {
            sum = this.getDiscountAmount().negate();
        } else {
            sum = this.getPrice();
        }
        return sum;
    }

    /**
     * Exclusions read "NO X". When defaults are hidden and the modifier has a positive default,
     * more than the default reads "Extra X" and fewer reads "Less X"; otherwise the plain name is
     * shown.
     */
    public String textToDisplayInOrder(boolean showDefaults) {
        String text = this.getName();

        if (this.isExclusion()) {
            text = talnorio.getInstance().getString(R.string.NO_X, this.getName());
        }
        else if (!showDefaults && this.meta != null && BigDecimalKt.isPositive(this.getMeta().getDefaultQuantity())) {
            int compareResult = this.getQuantityPerUnitMinusDefault().compareTo(BigDecimal.ZERO);
            if (compareResult > 0) {
                text = talnorio.getInstance().getString(R.string.Extra_X, this.getName());
            }
            else if (compareResult < 0) {
                text = talnorio.getInstance().getString(R.string.Less_X, this.getName());
            }
        }
        return text;
    }

    /**
     * With defaults hidden and a positive default, the extra units are scaled by the parent's
     * quantity. Example: default 1, quantityPerUnit 3 and parent quantity 2 give 4, shown as "x "
     * plus the formatted 4. A quantity of one shows "". This branch needs a parent.
     */
    public String quantityToDisplayInOrder(boolean showDefaults) {
        BigDecimal quantity = this.getQuantity();

        if (this.isExclusion()) {
            return "";
        }
        else if (!showDefaults && BigDecimalKt.isPositive(this.getMeta().getDefaultQuantity())) {
            if (BigDecimalKt.isZero(this.getQuantityPerUnitMinusDefault())) {
                return "";
            }
            quantity = this.getQuantityPerUnitMinusDefault().multiply(this.getParentOrderItem().getQuantity());
        }

        return (!BigDecimalKt.isOne(quantity) ? "x "+ EmailValidator.formatQuantity(quantity, 2) : "");
    }

    /**
     * The price is appended only for modifiers above their default quantity, using the inclusive
     * price when meta has one.
     */
    public String textPlusPricePerUnitToDisplay(boolean showDefaults) {
        BigDecimal pricePerUnit;
        String text = "- " + this.textToDisplayInOrder(showDefaults);

        if (BigDecimalKt.isPositive(this.getQuantityPerUnitMinusDefault())) {
            pricePerUnit = getActualPrice();
            text += ": "+CurrencyFormatter.formatCurrency(pricePerUnit);
        }

        return text;
    }

    private BigDecimal getActualPrice() {
        return (getMeta() != null && getMeta().getPriceInclusive() != null) ?
                getMeta().getPriceInclusive() : getPrice();
    }

    /**
     * Null means "show no price". A modifier with a positive default shows the full
     * quantityPerUnit times the parent quantity times the unit price, not just the extra. Example:
     * quantityPerUnit 2, parent quantity 3 and price 0.50 give 3.00. Other lines show a total only
     * when their menu product has a positive price.
     */
    public BigDecimal getPriceToDisplayInOrder() {
        BigDecimal priceToDisplay = null;
        if (this.isExclusion()) {
            return priceToDisplay;
        }
        else if (this.getMeta() != null && this.getMeta().getDefaultQuantity() != null
                && BigDecimalKt.isPositive(this.getMeta().getDefaultQuantity())) {
            if (BigDecimalKt.isZero(this.getQuantityPerUnitMinusDefault())) {
                return priceToDisplay;
            }
            return this.getQuantityPerUnit()
                    .multiply(this.getParentOrderItem().getQuantity())
                    .multiply(getActualPrice());
        }
        BigDecimal totalPrice = getActualPrice().multiply(this.getQuantity());
        // Only items whose product has a positive price show a price
        if (this.getProduct() != null && this.getProduct().getPrice() != null && BigDecimalKt.isPositive(this.getProduct().getPrice())) {
            priceToDisplay = totalPrice;
        }
        return priceToDisplay;
    }

    /**
     * A line counts as refunded when it has a non-zero refunded price, or when a redeemed line's
     * discount equals its refunded price.
     */
    public boolean isRefunded() {
        BigDecimal refundedPrice = this.getRefundedPrice() != null ? this.getRefundedPrice() : BigDecimal.ZERO;
        return refundedPrice.compareTo(BigDecimal.ZERO) != 0 ||
                (this.getDiscountAmount().equals(refundedPrice) && isRedeemedItem());
    }

    /**
     * A line with neither a product id nor a discount id, with nulls read as 0.
     */
    public boolean isRedeemedItem() {
        long productId = this.getProductId() != null ? this.getProductId():0;
        long discountId = this.getDiscountId() != null ? this.getDiscountId():0;
        return productId == 0 && discountId == 0;
    }
    public boolean isProductItem() {
        long productId = this.getProductId() != null ? this.getProductId():0;
        long discountId = this.getDiscountId() != null ? this.getDiscountId():0;

        return (discountId == 0 && productId != 0);
    }

    /**
     * Walks every exclusion modifier in the menu on each call, so the cost grows with menu size. A
     * modifier reduced to zero below a positive default also counts as an exclusion.
     */
    public boolean isExclusion() {
        boolean isExclusion = false;

        for(Modifier modifier: talnorio.getInstance().getMenuRegistry().getMenu().getModifiers()) {
            if (modifier.isExclusion()) {
                for (ModifierOption modifierOption : modifier.getModifierOptions()) {
                    if (modifierOption.getProductId().equals(this.getProductId())) {
                        isExclusion = true;
                        break;
                    }
                }
                if (isExclusion) {
                    break;
                }
            }
        }

        return isExclusion || (BigDecimalKt.isNegative(this.getQuantityPerUnitMinusDefault()) && BigDecimalKt.isZero(this.getQuantityPerUnit()));
    }

    public boolean isPrinted() {
        return BigDecimalKt.isPositive(this.getAmountPrinted());
    }

    /**
     * Lines already sent to the kitchen, or with sent sub-items, are voided rather than removed;
     * if the merchant voids printed items, printing alone is enough.
     */
    public boolean useVoidOnDelete() {
        if (this.isSentToKitchen() || this.isSubItemsSentToKitchen()) {
            return true;
        }
        if (talnorio.getInstance().getAppComponent().getMerchantData().isVoidOnPrintedItems()) {
            return this.isPrinted();
        }
        return false;
    }


    public boolean isPaid() {
        return this.getPaymentInfoId() != null && this.getPaymentInfoId() > 0;
    }

    /**
     * An add-on is any non-sub-item with a parent other than itself.
     */
    public boolean isAddonItem() {
        return !this.getOrderItemType().equals(ORDER_ITEM_TYPE_SUB_ITEM) && this.getParentOrderItem() != null && this.getParentOrderItem() != this;
    }

    public boolean isSentToKitchen() {
        return BigDecimalKt.isPositive(this.getSentQuantity());
    }

    /**
     * True once the sent quantity has reached or passed the current quantity.
     */
    public boolean isSentAllToKitchen() {
        return BigDecimalKt.isNotNegative(this.getSentQuantity().subtract(this.getQuantity()));
    }

    public boolean isSubItemsSentToKitchen() {
        boolean subItemSentToKitchen = false;
        for (OrderItem subItem : this.getSubItems()) {
            if (subItem.isSentToKitchen()) {
                subItemSentToKitchen = true;
                break;
            }
        }
        return subItemSentToKitchen;
    }

    public boolean isCustomItem() {
        boolean isCustom = this.getProductType() != null && this.getProductType().equals(RegisterItem.Type.Custom);
        return isCustom;
    }

    public boolean isKeypadItem() {
        return this.getProduct().isKeyPadItem;
    }

    /**
     * Requires a product id of exactly 0, not null, the loyalty category and discount type "C".
     */
    public boolean isLoyaltyItem() {
        return (this.productId != null && this.productId == 0 &&
                this.discountCategory != null && this.discountCategory.equals(MenuCategory.LOYALTY_CATEGORY_ID) &&
                this.getDiscountType().equals("C"));
    }

    public boolean isServiceChargeItem() {
        return (this instanceof ServiceChargeOrderItem);
    }

    /**
     * Auto-bundling is refused for custom items, unresolved products, assemblies, products with
     * variants or modifiers, and bundles with a constituent that lacks a product id or has
     * variants, modifiers or unit conversion. Each constituent's product lookup must succeed.
     */
    public boolean canAutoBundle() {
        if (this.isCustomItem()) return false;
        if (this.getProduct() == null) return false;
        if (this.getProduct().isAssembly()) return false;
        if (this.getProduct().getProductVariants().size() > 0) return false;
        if (this.getProduct().getAssociatedModifiersAddonsAndExclusions().size() > 0) return false;

        if (this.getProduct().isBundle()) {
            for (BundleItem bundleItem : this.getProduct().getBundleConstituents()) {
                if(bundleItem.getProductId() == null || bundleItem.getProductId().equals(0L)) {
                    return false;
                }
                Product product = talnorio.getInstance().getMenuRegistry().findProductById(bundleItem.getProductId());
                if (product.getProductVariants().size() > 0 || product.getAssociatedModifiersAddonsAndExclusions().size() > 0 || product.hasUnitConversion()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike orderItemWithMenuItem, this leaves the id at init()'s 0 and sets no product or type.
     */
    public static OrderItem simpleOrderItem(String name, BigDecimal price) {
        OrderItem orderItem = new OrderItem();
        orderItem.setName(name);
        orderItem.setPrice(price);
        return orderItem;
    }

    /**
     * Builds a line from a menu entry with a fresh id. Products, discounts and gift cards each
     * fill different fields; any other MenuItem yields just an id, name and category.
     */
    public static OrderItem orderItemWithMenuItem(MenuItem menuItem) {

        OrderItem orderItem = new OrderItem();
        orderItem.id = talnorio.getInstance().getAppComponent().generateNextCgid();
        orderItem.name = menuItem.getName();
        orderItem.categoryId = menuItem.getCategoryId();

        if (menuItem instanceof Product) {
            orderItem.setOrderItemType(OrderItem.ORDER_ITEM_TYPE_ITEM);

            Product product = (Product) menuItem;
            if (product.isBaseProduct()) {
                orderItem.setName(product.getNameInherited());
            } else {
                StringBuilder modifierOptionsNames = new StringBuilder();
                for (String name : product.getModifierOptionsNames()) {
                    modifierOptionsNames.append(modifierOptionsNames.length() > 0 ? ", " : "")
                            .append(name);
                }
                // A variant product gets its base name plus its option names, for example "Coffee
                // + Large, Oat".
                orderItem.setName(product.getNameInherited() + " + " + modifierOptionsNames);
            }

            orderItem.setProductId(product.getId());
            orderItem.setProduct(product);
            orderItem.setBaseProductId(product.getBaseProductId());
            // Variable-priced products keep init()'s zero price, so the price has to be entered
            // afterwards.
            if (!orderItem.getProduct().isVariable()) {
                orderItem.setPrice(product.getPriceInherited());
            }
            orderItem.setTaxPerUnit(BigDecimal.ZERO);
            orderItem.setSkuNumber(product.getSkuNumber());
            orderItem.setIsTracksQuantity(product.getInventoryInherited() > 0);
            orderItem.setIsVariable(product.getVariable());

            // A product in the "RootCustom" category is typed as custom, whatever its own product
            // type is.
            if (product.getProductCategoryName().equals("RootCustom")) {
                orderItem.setProductTypeServer("CUSTOM");
            } else {
                orderItem.setProductTypeServer(product.getProductType());
            }
            // quantityPerUnit is set first; with no parent, that setter only stores the value.
            // setQuantity then records quantityOriginal as 1.
            orderItem.setQuantityPerUnit(BigDecimal.ONE);
            orderItem.setQuantity(BigDecimal.ONE);

        }  else if (menuItem instanceof Discount) {
            orderItem.setOrderItemType(OrderItem.ORDER_ITEM_TYPE_DISCOUNT);
            Discount discount = (Discount) menuItem;

            orderItem.setDiscountId(discount.getId());
            orderItem.setDiscountValue(discount.getRedemptionValue());
            orderItem.setDiscountType(discount.getDiscountType());
            orderItem.setProductType(RegisterItem.Type.Discount);

        } else if (menuItem instanceof GiftCard) {
            orderItem.setOrderItemType(OrderItem.ORDER_ITEM_TYPE_ITEM);
            GiftCard giftCard = (GiftCard) menuItem;

            orderItem.setProductId(giftCard.getId());
            orderItem.setName(giftCard.getName());
            if (giftCard.isVariable() == 0) {
                orderItem.setPrice(giftCard.getPrice());
            }
            orderItem.setQuantity(BigDecimal.ONE);
            orderItem.setIsVariable(giftCard.isVariable());
            orderItem.setProductType(RegisterItem.Type.GiftCard);
            orderItem.setParentMenuItem(menuItem);
        }
        return orderItem;
    }

    /**
     * A discount line starts with a zero amount and its own fresh meta. discountName is taken from
     * the discount, while the name field is left unset.
     */
    public static OrderItem orderItemWithDiscount(Discount discount) {

        OrderItem discountOrderItem = new OrderItem();
        discountOrderItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
        discountOrderItem.setCategoryId(discount.getCategoryId());

        discountOrderItem.setOrderItemType(ORDER_ITEM_TYPE_DISCOUNT);
        discountOrderItem.setDiscountId(discount.getId());
        discountOrderItem.setDiscountName(discount.getName());
        discountOrderItem.setDiscountType(discount.getDiscountType());
        discountOrderItem.setDiscountValue(discount.getRedemptionValue());
        discountOrderItem.setDiscountAmount(BigDecimal.ZERO); //default zero amount
        discountOrderItem.setMeta(new OrderMeta(""));
        discountOrderItem.setIsVariable(discount.isVariable());
        discountOrderItem.setParentMenuItem(discount);
        discountOrderItem.setProductType(RegisterItem.Type.Discount);

        return discountOrderItem;
    }

    /**
     * The constituent's product lookup must succeed. quantityPerUnit, quantity and
     * quantityOriginal all take the bundle's constituent quantity. No parent link exists yet, so
     * setQuantityPerUnit only stores it.
     */
    public static OrderItem orderSubItemWithBundleConstituent(BundleItem bundleItem) {
        Product product = talnorio.getInstance().getMenuRegistry().findProductById(bundleItem.getProductId());
        OrderItem orderItem = OrderItem.orderItemWithMenuItem(product);
        orderItem.setOrderItemType(ORDER_ITEM_TYPE_SUB_ITEM);
        orderItem.setName(product.getNameWithModifierOptions());
        orderItem.setQuantityPerUnit(bundleItem.getQuantity());
        orderItem.setQuantity(bundleItem.getQuantity());
        orderItem.setQuantityOriginal(bundleItem.getQuantity());
        return orderItem;
    }


    /**
     * Products and assemblies adjust their own stock. A bundle instead adjusts each constituent by
     * the quantity times its per-unit count. Example: −2 bundles with a constituent per-unit count
     * of 3 adjust that product by −6.
     */
    public void updateInventoryOfProductBy(BigDecimal quantity) {

        Product itemProduct;
        if (this.getProduct() != null) {
            itemProduct = this.getProduct();
        } else {
            itemProduct = talnorio.getInstance().getMenuRegistry().findProductById(getProductId());
        }
        if (itemProduct != null) {
            if (this.getProductType() == RegisterItem.Type.Product || this.getProductType() == RegisterItem.Type.Assembly) {
                itemProduct.updateInventoryBy(quantity);
            } else if (this.getProductType() == RegisterItem.Type.Bundle) {
                for (OrderItem subItem : this.getSubItems()) {
                    subItem.updateInventoryOfProductBy(quantity.multiply(subItem.getQuantityPerUnit()));
                }
            }
        }
    }

    public BigDecimal savings() {
        BigDecimal savings = BigDecimal.ZERO;

        if (this.getProductType() == RegisterItem.Type.Bundle || this.getProductType() == RegisterItem.Type.Assembly) {
            BigDecimal originalPrice = BigDecimal.ZERO;
            for (OrderItem orderItem : this.getSubItems()) {
                originalPrice = originalPrice.add(orderItem.getPrice().multiply(orderItem.getQuantityPerUnit()));
            }
            if (BigDecimalKt.isPositive(originalPrice)) {
                savings = originalPrice.subtract(getPrice()).divide(originalPrice, 4, RoundingMode.HALF_UP);
            }
        }

        return savings;
    }

    /**
     * Adds each live add-on's price times quantityPerUnit and, for bundle products, each sub-item
     * add-on scaled by both per-unit counts. The result is floored at the item's own price, so
     * negative add-ons cannot bring it below that.
     */
    public BigDecimal getPriceWithAddons() {
        BigDecimal priceWithAddon = getPrice();
        for (OrderItem addon : this.getAddOns()) {
            if (!addon.isDeleted() && addon.getPrice() != null) {
                priceWithAddon = priceWithAddon.add(addon.getPrice().multiply(addon.getQuantityPerUnit()));
            }
        }
        if (getProduct() != null && getProduct().getProductType().equals("BUNDLE")) {
            for (OrderItem subItem : getSubItems()) {
                for (OrderItem subItemAddon : subItem.getAddOns()) {
                    priceWithAddon = priceWithAddon.add(subItemAddon.getPrice()
                            .multiply(subItemAddon.getQuantityPerUnit())
                            .multiply(subItem.getQuantityPerUnit()));
                }
            }
        }

        if (priceWithAddon.compareTo(getPrice()) < 0) {
            priceWithAddon = getPrice();
        }
        return priceWithAddon;
    }

    /**
     * In an inclusive-tax order this sums the inclusive prices kept in meta by
     * reduceInclusiveTaxForOrderItem; rows without one contribute nothing. As above, the result is
     * not allowed below the item's own inclusive price.
     */
    public BigDecimal getPriceWithAddonsInclusive() {
        if (!talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
            return getPriceWithAddons();
        }
        BigDecimal priceWithAddonInclusive = getMeta().getPriceInclusive();
        if (priceWithAddonInclusive == null) {
            priceWithAddonInclusive = BigDecimal.ZERO;
        }
        for (OrderItem addon : this.getAddOns()) {
            if (!addon.isDeleted() && addon.getMeta().getPriceInclusive() != null) {
                priceWithAddonInclusive = priceWithAddonInclusive.add(addon.getMeta().getPriceInclusive().multiply(addon.getQuantityPerUnit()));
            }
        }
        boolean isProductBundle = getProduct() != null && getProduct().getProductType().equals("BUNDLE");
        if (Objects.equals(orderItemType, "ITEM") && isProductBundle) {
            for (OrderItem subItem : getSubItems()) {
                for (OrderItem subItemAddon : subItem.getAddOns()) {
                    if (subItemAddon.getMeta().getPriceInclusive() != null) {
                        priceWithAddonInclusive = priceWithAddonInclusive.add(subItemAddon.getMeta().getPriceInclusive()
                                .multiply(subItemAddon.getQuantityPerUnit())
                                .multiply(subItem.getQuantityPerUnit()));
                    }
                }
            }
        }
        if (getMeta().getPriceInclusive() != null && priceWithAddonInclusive.compareTo(getMeta().getPriceInclusive()) < 0) {
            priceWithAddonInclusive = getMeta().getPriceInclusive();
        }
        return priceWithAddonInclusive;
    }

    /**
     * Gives any add-on that has no tax rows a zero-amount row for each of the parent's tax ids, so
     * the open-order calculation finds the same taxes on every row.
     */
    public void updateTaxesDetails() {
        for (OrderItem orderItem : itemAndAddons()) {
            if (orderItem != this) {
                if (orderItem.getOrderItemTaxes().size() == 0 && getOrderItemTaxes().size() > 0) {
                    for (OrderItem parentTax : getOrderItemTaxes()) {
                        OrderItem tax = new OrderItem(false);
                        tax.setTaxId(parentTax.getTaxId());
                        tax.setTaxPerUnit(BigDecimal.ZERO);
                        orderItem.getOrderItemTaxes().add(tax);
                    }
                }
            }
        }
    }

    /**
     * As a side effect, removes tax rows whose id is no longer in the menu. Returns 1 plus the sum
     * of the inclusive rates as fractions. Example: inclusive taxes of 5% and 8% give 1.13.
     * Exclusive taxes do not count.
     */
    public BigDecimal getTotalInclusiveRate() {

        HashMap<Long, Tax> taxHashMap = new HashMap<Long, Tax>();
        for (Tax tax : talnorio.getInstance().getMenuRegistry().getMenu().getTaxes()) {
            taxHashMap.put(tax.getId(), tax);
        }

        ArrayList<OrderItem> orderItemsToDelete = new ArrayList<>();
        for (OrderItem orderItemTax : getOrderItemTaxes()) {
            if (taxHashMap.get(orderItemTax.getTaxId()) == null) {
                orderItemsToDelete.add(orderItemTax);
            }
        }
        getOrderItemTaxes().removeAll(orderItemsToDelete);

        BigDecimal totalInclusiveRate = BigDecimal.ONE;
        for (OrderItem orderItemTax : getOrderItemTaxes()) {
            Tax tax = taxHashMap.get(orderItemTax.getTaxId());
            if (tax != null && tax.isInclusive()) {
                totalInclusiveRate = totalInclusiveRate.add(tax.getTaxRate().scaleByPowerOfTen(-2));
            }
        }
        return totalInclusiveRate;
    }

    /**
     * Undoes reduceInclusiveTaxes for the item, its add-ons and its sub-items' add-ons. Sub-items
     * themselves are restored only for variable bundles, matching the rows reduceInclusiveTaxes
     * changed.
     */
    public void recoverOriginalPrice() {
        recoverOriginalPriceOfOrderItem();

        for (OrderItem addOn : this.getAddOns()) {
            addOn.recoverOriginalPriceOfOrderItem();
        }

        for (OrderItem subItem : this.getSubItems()) {
            if (this.isVariableBundle()) {
                subItem.recoverOriginalPriceOfOrderItem();
            }
            for (OrderItem subItemAddOn : subItem.getAddOns()) {
                subItemAddOn.recoverOriginalPriceOfOrderItem();
            }
        }
    }

    /**
     * Multiplies the net price back by the inclusive rate and rounds to two decimals. Example:
     * 10.00 × 1.13 gives 11.30. The flag is cleared even when there is nothing to multiply.
     */
    private void recoverOriginalPriceOfOrderItem() {
        if (this.isInclusiveTaxesReduced()) {
            BigDecimal totalInclusiveRate = getTotalInclusiveRate();
            if (totalInclusiveRate.compareTo(BigDecimal.ONE) > 0 && BigDecimalKt.isNotZero(this.getPrice())) {
                // Recover original price
                setPrice(getPrice().multiply(totalInclusiveRate).setScale(2, RoundingMode.HALF_UP));
            }
            setIsInclusiveTaxesReduced(false);
        }
    }

    /**
     * After the rows are reduced, a variable bundle's price is rebuilt from its sub-items' net
     * prices, because the bundle row itself is not part of the tax reduction.
     */
    public void reduceInclusiveTaxes() {
        reduceInclusiveTaxForOrderItem();
        for (OrderItem addOn : this.getAddOns()) {
            addOn.reduceInclusiveTaxForOrderItem();
        }

        for (OrderItem subItem : this.getSubItems()) {
            if (this.isVariableBundle()) {
                subItem.reduceInclusiveTaxForOrderItem();
            }
            for (OrderItem subItemAddon : subItem.getAddOns()) {
                subItemAddon.reduceInclusiveTaxForOrderItem();
            }
        }

        if (this.isVariableBundle()) {
            setPrice(getVariableBundlePrice());
        }
    }
    /**
     * Runs once per row, guarded by the flag. Example: a price of 11.30 at a rate of 1.13 gives
     * 10.0000000000 × 0.13 = 1.30 of tax. meta keeps 11.30 as the inclusive price and the row's
     * price becomes 10.00.
     */
    private void reduceInclusiveTaxForOrderItem() {
        BigDecimal itemPrice = (this.getPrice() != null) ? this.getPrice() :
                (this.getProduct() != null) ? this.getProduct().getPriceInherited() : BigDecimal.ZERO;

        if (!this.isInclusiveTaxesReduced() && BigDecimalKt.isNotZero(itemPrice)) {
            BigDecimal totalInclusiveRate = getTotalInclusiveRate();
            setTotalInclusiveTax(itemPrice.divide(totalInclusiveRate, 10, RoundingMode.HALF_UP)
                    .multiply(totalInclusiveRate.subtract(BigDecimal.ONE)));

            getMeta().setPriceInclusive(itemPrice);

            // Price without inclusive tax.
            itemPrice = itemPrice.subtract(getTotalInclusiveTax());

            this.setPrice(itemPrice);
            this.setIsInclusiveTaxesReduced(true);
        }
    }

    /**
     * The ratio is taken from the current quantity, which must be non-zero. The new line gets the
     * proportional sent and printed amounts rounded to four decimals, and this line keeps the
     * difference, so the two still add up. Example: quantity 5 split 2 gives a ratio of 0.4; a
     * sent quantity of 5 becomes 2.0000 and 3.
     */
    public void splitNewQuantityToNewOrderItem(BigDecimal newQuantity, OrderItem splitOrderItem) {
        BigDecimal splitRate = newQuantity.divide(this.getQuantity(), 10, RoundingMode.HALF_UP);

        splitOrderItem.setQuantity(newQuantity);
        splitOrderItem.setQuantityOriginal(newQuantity);
        splitOrderItem.setSentQuantity(this.getSentQuantity().multiply(splitRate).setScale(4, RoundingMode.HALF_UP));
        splitOrderItem.setSentQuantityOriginal(this.getSentQuantityOriginal().multiply(splitRate).setScale(4, RoundingMode.HALF_UP));
        splitOrderItem.setAmountPrinted(this.getAmountPrinted().multiply(splitRate).setScale(4, RoundingMode.HALF_UP));
        splitOrderItem.setAmountPrintedOriginal(this.getAmountPrintedOriginal().multiply(splitRate).setScale(4, RoundingMode.HALF_UP));

        this.setQuantity(this.getQuantity().subtract(newQuantity));
        this.setQuantityOriginal(this.getQuantityOriginal().subtract(splitOrderItem.getQuantityOriginal()));
        this.setSentQuantity(this.getSentQuantity().subtract(splitOrderItem.getSentQuantity()));
        this.setSentQuantityOriginal(this.getSentQuantityOriginal().subtract(splitOrderItem.getSentQuantityOriginal()));
        this.setAmountPrinted(this.getAmountPrinted().subtract(splitOrderItem.getAmountPrinted()));
        this.setAmountPrintedOriginal(this.getAmountPrintedOriginal().subtract(splitOrderItem.getAmountPrintedOriginal()));
    }

    /**
     * Purchase eligibility is checked in a fixed order. The discount may cover all categories, or
     * all tags when the product has any tag. Otherwise an enabled category setting must match this
     * line's category, or an enabled tag setting must match the base product's or the category's
     * tags.
     */
    public boolean eligibleAsPurchaseItemOfDiscount(Discount discount) {

        if(this.getProduct() == null) return false;
        if (discount.getPurchaseAllCategory() > 0) return true;

        Product baseProduct  = (this.getProduct().getBaseProduct() != null) ?
                this.getProduct().getBaseProduct(): this.getProduct();

        if (discount.getPurchaseAllTags() > 0 && baseProduct.getTags().size() > 0) {
            return true;
        }

        for (DiscountCategorySetting categorySetting : discount.getCategoryPurchaseSettings()) {
            if (categorySetting.isEnabled() != null && categorySetting.isEnabled() != 0 &&
                    categorySetting.getCategoryId().equals(getCategoryId())) {

                return true;
            }
        }
        for (DiscountTagSetting tagSetting : discount.getTagPurchaseSettings()) {
            if (tagSetting.isEnabled() != null && tagSetting.isEnabled() != 0) {
                if (IterableUtils.find(baseProduct.getTags(), tag -> tag.getTagId().compareTo(tagSetting.getTagId()) == 0) != null) {
                    return true;
                }
                MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(getCategoryId());
                if (category != null && IterableUtils.find(category.getTags(), tag -> tag.getTagId().compareTo(tagSetting.getTagId()) == 0) != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds or creates the order's total row for a tax. A new default-tax row goes to the front of
     * the list and any other new row to the end. It starts at zero with the menu's tax name. A
     * configured default tax is required.
     */
    public OrderItem orderTaxSumWithTaxIdForOrder(Long taxId, OrderDetails order) {
        OrderItem orderTaxSum = IterableUtils.find(order.getOrderTaxes(),
                orderTax -> orderTax.getTaxId().equals(taxId));

        if (orderTaxSum == null) {
            orderTaxSum = new OrderItem(false);

            Tax defaultTax = talnorio.getInstance().getMenuRegistry().getDefaultTax();
            if (taxId.compareTo(defaultTax.getId()) == 0) {
                order.getOrderTaxes().add(0, orderTaxSum);
            } else {
                order.getOrderTaxes().add(orderTaxSum);
            }

            orderTaxSum.setTaxId(taxId);
            orderTaxSum.setTaxPerUnit(BigDecimal.ZERO);
            Tax tax = IterableUtils.find(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(),
                    matchingTax -> matchingTax.getId().equals(taxId));
            if (tax != null) {
                orderTaxSum.setTaxName(tax.getTaxName());
            }
        }
        return orderTaxSum;
    }

    /**
     * taxPerUnit is written to the row's tax entry and added to the row's running taxPerUnit, so
     * callers must zero that first. taxAmount, already multiplied by quantity, is added to the
     * order-level total.
     */
    public void applyTaxToAddOnWithTaxAmount(OrderItem addOn, Tax tax, OrderDetails order, BigDecimal taxAmount, BigDecimal taxPerUnit) {

        OrderItem taxForItem = IterableUtils.find(addOn.getOrderItemTaxes(),
                orderItemTax -> !orderItemTax.isDeleted() && orderItemTax.getTaxId().equals(tax.getId()));
        if (taxForItem == null) {
            taxForItem = new OrderItem(false);
            taxForItem.setTaxId(tax.getId());
            addOn.getOrderItemTaxes().add(taxForItem);
        }
        taxForItem.setTaxPerUnit(taxPerUnit);

        addOn.setTaxPerUnit(addOn.getTaxPerUnit().add(taxPerUnit));

        //order tax
        OrderItem orderTaxSum = this.orderTaxSumWithTaxIdForOrder(tax.getId(), order);
        orderTaxSum.setOrderItemType(ORDER_ITEM_TYPE_TAX);

        orderTaxSum.setTaxPerUnit(orderTaxSum.getTaxPerUnit().add(taxAmount));
    }

    /**
     * Works out which tax ids apply from this item's non-deleted rows plus every add-on's rows,
     * then keeps only taxes still in the menu. Those are split into inclusive, percent and flat
     * groups, and the groups are applied below.
     */
    public void calculateTaxesAmountsAndSumToOpenOrder(OrderDetails order) {
        ArrayList<Long> taxes = new ArrayList<>();

        for (OrderItem orderItemTax : getOrderItemTaxes()) {
            if(orderItemTax.isDeleted()) continue;
            taxes.add(orderItemTax.getTaxId());
        }

        for (OrderItem orderItem : itemAndAddons()) {
            if (orderItem != this && !orderItem.isDeleted()) {
                for (Long itemTaxId : new ArrayList<>(CollectionUtils.collect(orderItem.getOrderItemTaxes(), OrderItem::getTaxId))) {
                    if (IterableUtils.find(taxes, tax -> tax.equals(itemTaxId)) ==  null) {
                        taxes.add(itemTaxId);
                    }
                }
            }
        }

        Collection<Tax> localTaxes = CollectionUtils.select(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(),
                tax -> {
                    for (Long taxId : taxes) {
                        if (tax.getId().equals(taxId)) {
                            return true;
                        }
                    }
                    return false;
                });
        ArrayList<Tax> inclusiveTaxes = new ArrayList<>();
        if (localTaxes.size() > 0) {
            inclusiveTaxes = new ArrayList<>(CollectionUtils.select(localTaxes, Tax::isInclusive));
        }

        ArrayList<Tax> exclusiveTaxes = new ArrayList<>();
        if (localTaxes.size() > 0) {
            exclusiveTaxes = new ArrayList<>(CollectionUtils.select(localTaxes, tax -> !tax.isInclusive()));
        }

        // Percent and flat taxes are told apart by comparing the stored type code with the enum
        // ordinals.
        ArrayList<Tax> percentTaxes = new ArrayList<>(CollectionUtils.select(exclusiveTaxes, tax -> tax.getTaxType() == Tax.TaxType.Percent.ordinal()));
        ArrayList<Tax> fixedTaxes = new ArrayList<>(CollectionUtils.select(exclusiveTaxes, tax -> tax.getTaxType() == Tax.TaxType.FlatRate.ordinal()));

        // apply inclusive and percent taxes to the item and its add-ons
        for (OrderItem orderItem : itemAndAddons()) {
            if (orderItem.isDeleted()) continue;

            BigDecimal itemPrice = orderItem.getPrice();

            if (orderItem.isServiceChargeItem()) {
                itemPrice = ((ServiceChargeOrderItem) orderItem).getAmount();
            }

            BigDecimal totalInclusiveRate = orderItem.getTotalInclusiveRate();
            BigDecimal orderItemQuantity = orderItem.getQuantity();
            // A negative quantity contributes nothing to the order totals, though the per-unit
            // amounts are still recorded.
            if (BigDecimalKt.isNegative(orderItemQuantity)) {
                orderItemQuantity = BigDecimal.ZERO;
            }

            // Resets the running per-unit tax because applyTaxToAddOnWithTaxAmount only adds to
            // it.
            orderItem.setTaxPerUnit(BigDecimal.ZERO);
            BigDecimal computedInclusiveTaxes = BigDecimal.ZERO;

            // Compute total taxes from price
            orderItem.setTotalInclusiveTax(itemPrice.subtract(orderItem.getDiscountAmount())
                    .multiply(totalInclusiveRate.subtract(BigDecimal.ONE)));

            // The price here is already net. The total inclusive tax is (price − discount) × (rate
            // − 1), and the last inclusive tax takes whatever is left so the parts sum exactly to
            // that total. Example: 10.00 at 5% and 8% gives 0.50, then 1.30 − 0.50 = 0.80.
            for (int i = 0; i < inclusiveTaxes.size(); i++) {
                Tax inclusiveTax = inclusiveTaxes.get(i);
                BigDecimal inclusiveTaxRate = inclusiveTax.getTaxRate().scaleByPowerOfTen(-2);
                BigDecimal taxAmount;

                if (i == inclusiveTaxes.size() - 1) {
                    // Compute remaining taxes
                    taxAmount = orderItem.getTotalInclusiveTax().subtract(computedInclusiveTaxes);
                } else {
                    // taxAmount = taxRate * (itemPrice - discount)
                    taxAmount = inclusiveTaxRate.multiply(itemPrice.subtract(orderItem.getDiscountAmount()));
                    computedInclusiveTaxes = computedInclusiveTaxes.add(taxAmount);
                }
                applyTaxToAddOnWithTaxAmount(orderItem, inclusiveTax, order,
                        taxAmount.multiply(orderItemQuantity), taxAmount);
            }

            // Each percent tax is charged on the net price less the row's discount, per unit, then
            // multiplied by quantity for the order total.
            for (Tax percentTax : percentTaxes) {
                BigDecimal percentTaxRate = percentTax.getTaxRate().scaleByPowerOfTen(-2);
                BigDecimal taxAmount = percentTaxRate.multiply(itemPrice.subtract(orderItem.getDiscountAmount()));
                applyTaxToAddOnWithTaxAmount(orderItem, percentTax, order,
                        taxAmount.multiply(orderItemQuantity), taxAmount);
            }
        }

        // Flat taxes are charged once on this item, not on its add-ons. The order receives the
        // flat rate for weighable products and the rate times quantity otherwise, while the
        // per-unit amount is the rate.
        for (Tax fixedTax : fixedTaxes) {
            BigDecimal flatTaxRate = fixedTax.getTaxRate();
            applyTaxToAddOnWithTaxAmount(this, fixedTax, order,
                    (this.getProduct() != null && this.getProduct().isWeighable()) ?
                            flatTaxRate : flatTaxRate.multiply(this.getQuantity()),
                    flatTaxRate);
        }
    }

    /**
     * For closed orders, stored per-unit amounts are re-added to the order totals without
     * recalculation. Modifiers with a positive default quantity are weighted by quantityPerUnit
     * instead of quantity, and each row needs a non-null meta.
     */
    public void calculateTaxesAmountsAndSumToClosedOrder(OrderDetails order) {
        for (OrderItem orderItem : itemAndAddons()) {

            for (OrderItem orderItemTax : orderItem.getOrderItemTaxes()) {

                // get tax sum from order
                OrderItem orderTaxSum = this.orderTaxSumWithTaxIdForOrder(orderItemTax.getTaxId(), order);
                BigDecimal quantity = BigDecimalKt.isPositive(orderItem.getMeta().getDefaultQuantity()) ?
                        orderItem.getQuantityPerUnit() : orderItem.getQuantity();
                orderTaxSum.setTaxPerUnit(orderTaxSum.getTaxPerUnit().add(orderItemTax.getTaxPerUnit().multiply(quantity)));
            }
        }

    }

    /**
     * Variable bundles are taxed through their sub-items, since the bundle row is not part of
     * itemAndAddons() in that case.
     */
    public void calculateTaxesAmountsAndSumToOrder(OrderDetails orderDetails) {
        if (orderDetails.isOpen()) {
            if (this.isVariableBundle()) {
                for (OrderItem subItem : this.getSubItems()) {
                    subItem.calculateTaxesAmountsAndSumToOpenOrder(orderDetails);
                }
            } else {
                this.calculateTaxesAmountsAndSumToOpenOrder(orderDetails);
            }
        } else {
            if (this.isVariableBundle()) {
                for (OrderItem subItem : this.getSubItems()) {
                    subItem.calculateTaxesAmountsAndSumToClosedOrder(orderDetails);
                }
            } else {
                this.calculateTaxesAmountsAndSumToClosedOrder(orderDetails);
            }
        }
    }

    /**
     * Rebuilds the tax rows with zero amounts from the product's enabled taxes for dine-in or
     * to-go. Amounts are filled later by the calculation methods.
     */
    public void createTaxesDetails(boolean isDineIn) {
        if (this.isVariableBundle()) {
            for (OrderItem subItem : this.getSubItems()) {
                createTaxesDetailsOfItem(subItem, isDineIn);
            }
        } else {
            createTaxesDetailsOfItem(this, isDineIn);
        }
    }

    private void createTaxesDetailsOfItem(OrderItem item, boolean isDineIn) {
        if (item.getProduct() == null) return;

        // Every row in the item's tree is given the taxes of the item's product, not those of its
        // own product.
        for (OrderItem orderItem : item.itemAndAddons()) {
            orderItem.orderItemTaxes = new ArrayList<>();
            Product product = item.getProduct();

            for (Tax tax : (isDineIn) ? product.getTaxesEnabled() : product.getToGoTaxesEnabled()) {
                OrderItem orderItemTax = new OrderItem(false);
                orderItemTax.setTaxId(tax.getId());
                orderItemTax.setTaxPerUnit(BigDecimal.ZERO);
                orderItem.getOrderItemTaxes().add(orderItemTax);
            }
        }
    }

    /**
     * Stacking is refused for service products and for bundles whose constituents are not products
     * or have variants or modifiers. An item whose product is not found can still stack.
     */
    public boolean canStackLastItem() {
        boolean can = true;
        if (this.getProduct() != null) {
            if (this.getProduct().isBundle()) {
                for (BundleItem bundleItem : this.getProduct().getBundleConstituents()) {
                    if (!bundleItem.isProduct()) {
                        can = false;
                        break;
                    }
                    Product product = talnorio.getInstance().getMenuRegistry().findProductById(bundleItem.getProductId());
                    if (product != null) {
                        if (product.getProductVariants().size() > 0 ||
                            product.getAssociatedModifiersAddonsAndExclusions().size() > 0)
                        {
                            can = false;
                            break;
                        }
                    }
                }
            }
            else if (this.getProduct().isService()) {
                can = false;
            }
        }
        return can;
    }

    /**
     * Sums, over the item and its add-ons, the discount rows whose sequence matches the given
     * discount. The inclusive amount from meta is preferred. Each amount is weighted by
     * getQuantityMinusDefault, so modifiers at their default quantity add nothing.
     */
    public BigDecimal calculateItemDiscountWithAddonForDiscount(OrderItem discount) {
        BigDecimal totalDiscountAmount = BigDecimal.ZERO;
        for (OrderItem orderItem : this.itemAndAddons()) {
            BigDecimal quantity = orderItem.getQuantityMinusDefault();

            for (OrderItem orderItemDiscount : orderItem.getOrderDetailDiscounts()) {
                if (orderItemDiscount.getSequence().compareTo(discount.getSequence()) == 0) {
                    if (orderItemDiscount.getMeta().getDiscountAmountInclusive() != null) {
                        totalDiscountAmount = totalDiscountAmount.add((orderItemDiscount.getMeta().getDiscountAmountInclusive())
                                .multiply(quantity));
                    } else {
                        totalDiscountAmount = totalDiscountAmount.add((orderItemDiscount.getDiscountAmount())
                                .multiply(quantity));
                    }
                }
            }
        }

        return totalDiscountAmount;
    }

    public int getItemType() {
        return this.itemType;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Each check tolerates a null type, which OrderItem(false) rows have.
     */
    public boolean isTypeOrderItem() {
        return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_ITEM);
    }
    public boolean isTypeSubItem() {
        return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_SUB_ITEM);
    }
    public boolean isTypeTax() {
        return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_TAX);
    }
    public boolean isTypeDiscount() {
        return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_DISCOUNT);
    }
    public boolean isTypeGratuity() { return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_GRATUITY); }
    public boolean isTypeVoid() { return this.getOrderItemType() != null && this.getOrderItemType().equals(ORDER_ITEM_TYPE_VOID); }

    public boolean isOrderLevelDiscount() {
        return this.getDiscountType().equals("P") ||
                this.getDiscountType().equals("C");
    }

    /**
     * True when this line's quantity is below the other line's printed amount, or when an add-on
     * with the same id is below its counterpart's. Example: printed 3 and current 2 gives true.
     */
    public boolean printedQuantityReduced(OrderItem otherOrderItem) {
        boolean printedQuantityReduced = this.getQuantity().compareTo(otherOrderItem.getAmountPrinted()) < 0;
        if (!printedQuantityReduced) {
            for (OrderItem otherAddOn : otherOrderItem.getAddOns()) {
                for (OrderItem orderItemAddon : this.getAddOns()) {
                    if (orderItemAddon.getId().compareTo(otherAddOn.getId()) == 0 &&
                            orderItemAddon.getQuantity().compareTo(otherAddOn.getAmountPrinted()) < 0) {
                        printedQuantityReduced = true;
                        break;
                    }
                }
            }
        }
        return printedQuantityReduced;
    }

    /**
     * Same check as printedQuantityReduced, made against the sent-to-kitchen quantity.
     */
    public boolean sentToKitchenQuantityReduced(OrderItem otherOrderItem) {
        boolean sentToKitchenQuantityReduced = this.getQuantity().compareTo(otherOrderItem.getSentQuantity()) < 0;
        if (!sentToKitchenQuantityReduced) {
            for (OrderItem otherAddOn : otherOrderItem.getAddOns()) {
                for (OrderItem orderItemAddon : this.getAddOns()) {
                    if (orderItemAddon.getId().compareTo(otherAddOn.getId()) == 0 &&
                            orderItemAddon.getQuantity().compareTo(otherAddOn.getSentQuantity()) < 0) {
                        sentToKitchenQuantityReduced = true;
                        break;
                    }
                }
            }
        }
        return sentToKitchenQuantityReduced;
    }

    /**
     * Both lines must be equal and hold the same number of discount rows. When
     * sameDiscountsOrderMatch is true only the counts are compared; when false, discount ids must
     * match index by index. The discount lists are read directly and must be non-null.
     */
    public boolean canGroupOrderItem(OrderItem otherOrderItem, boolean sameDiscountsOrderMatch) {
        boolean canGroup = false;
        if (this.equals(otherOrderItem) && this.orderDetailDiscounts.size() == otherOrderItem.orderDetailDiscounts.size()) {

            canGroup = true;
            if (!sameDiscountsOrderMatch) {

                for (int index = 0; index < this.orderDetailDiscounts.size(); index++) {

                    if (!this.orderDetailDiscounts.get(index).getDiscountId()
                            .equals(otherOrderItem.orderDetailDiscounts.get(index).getDiscountId())) {

                        canGroup = false;
                        break;
                    }
                }
            }
        }

        return canGroup;
    }

    /**
     * Goes through setQuantity, so the merged quantity also rescales add-ons and sub-items.
     */
    public void mergeOrderItemQuantity(OrderItem otherOrderItem) {
        this.setQuantity(this.getQuantity().add(otherOrderItem.getQuantity()));
    }


    /**
     * The declaration order matters: getUserSetHoldFireStatusOfItems picks the lowest ordinal as
     * the combined status.
     */
    public enum UserSetHoldFireStatus {
        ToBeHeld, ToBeFired, Fired
    }

    public enum HoldFireStatus {
        None, Held, Fired
    }

    /**
     * The class does not declare Comparable, so this is a plain method; null positions compare as
     * 0 through getPositionNo.
     */
    public int compareTo(OrderItem otherOrderItem) {

        return this.getPositionNo().compareTo(otherOrderItem.getPositionNo());
    }

    /**
     * Returns the least advanced status among the items. Example: Fired and ToBeFired give
     * ToBeFired. An empty list gives ToBeHeld.
     */
    public static UserSetHoldFireStatus getUserSetHoldFireStatusOfItems(ArrayList<OrderItem> items) {
        UserSetHoldFireStatus oHoldFire;
        if (items.size() > 0) {
            oHoldFire = OrderItem.UserSetHoldFireStatus.Fired;
            for (OrderItem item : items) {
                if (item.getUserSetHoldFireStatus().ordinal() < oHoldFire.ordinal()) {
                    oHoldFire = item.getUserSetHoldFireStatus();
                }
            }
        } else {
            oHoldFire = OrderItem.UserSetHoldFireStatus.ToBeHeld;
        }

        return oHoldFire;
    }

    public boolean isBogoDiscount() {
        return this.getDiscountType().equals("BP") ||
                this.getDiscountType().equals("BC");
    }

    /**
     * The product must resolve and be variable as well as the line being typed as a bundle;
     * otherwise the bundle is treated as a normal item with sub-items.
     */
    public boolean isVariableBundle() {
        return (this.getProductType() == RegisterItem.Type.Bundle &&
                this.getProduct() != null && this.getProduct().isVariable());
    }

    /**
     * Reads each sub-item's price field directly, so every sub-item needs a non-null price.
     * Example: sub-items priced 4.00 × 1 and 2.50 × 2 give 9.00.
     */
    public BigDecimal getVariableBundlePrice() {
        BigDecimal bundlePrice = BigDecimal.ZERO;
        for(OrderItem subItem : getSubItems()) {
            bundlePrice = bundlePrice.add(subItem.price.multiply(subItem.getQuantityPerUnit()));
        }
        return bundlePrice;
    }

    /**
     * Sets only the flag across the item, its add-ons, its sub-items and their add-ons, without
     * changing any price.
     */
    public void setIsInclusiveTaxesReducedForSubItemsAndAddons(boolean inclusiveTaxReduced) {
        this.isInclusiveTaxesReduced = inclusiveTaxReduced;
        for (OrderItem addOn : this.getAddOns()) {
            addOn.isInclusiveTaxesReduced = inclusiveTaxReduced;
        }
        for (OrderItem subItem : this.getSubItems()) {
            subItem.isInclusiveTaxesReduced = inclusiveTaxReduced;
            for (OrderItem subItemAddon : subItem.getAddOns()) {
                subItemAddon.isInclusiveTaxesReduced = inclusiveTaxReduced;
            }
        }
    }
}
