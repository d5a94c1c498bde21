/*
 * Holds the merchant and store configuration for the running session. It turns the merchant's
 * stored key/value settings into typed fields that the rest of the app reads through getters and
 * overrides through setters. Callers set merchant details first, which picks a store and
 * configures currency and date formatting. They then set the settings object, which picks the
 * store again, derives the tier from feature flags and runs loadSettings. Enum choices are stored
 * as integer ordinals and mapped back with values()[n]. The class also keeps an in-memory map of
 * pre-authorized cards keyed by order id and supplies printer defaults through PrinterSettings.
 */
package com.talnorio.androidclient.model.merchant;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.math.MathUtils;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.setting.LoyaltyInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.table.TableActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppData;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.EmailValidator;
import unnamed.Logger;
import unnamed.MerchantSettings;
import unnamed.OrderPaymentState;
import unnamed.PrinterInfo;
import unnamed.SplashImageCache;
import unnamed.PrinterMeta;
import unnamed.PrinterSettings;
import unnamed.TextSize;

/**
 * Acts as the PrinterSettings source. loadSettings hands this object to
 * PrinterMeta.Companion.setSettings only after the printer fields are loaded, and the getters near
 * the end of the class expose those fields as plain ints and booleans.
 */
public class MerchantData implements PrinterSettings {
    /**
     * Set by setMerchantDetails and read for the merchant id that reportMerchantId and
     * updateTierLevel fall back to. updateTierLevel dereferences it, so it must be set before
     * setMerchantStoreInfo runs.
     */
    private MerchantDetails merchantDetails;
    /**
     * Source of every stored setting, feature flag and processor code. Methods that call
     * merchantStoreInfo() without a null check require it to be set, while getFeatureData and
     * getFeatureProvider return null when it is not.
     */
    private MerchantSettings merchantStoreInfo;

    /**
     * Chosen from the first store of the merchant details or from the settings object. Setting it
     * also moves DateFormats to the store locale, and getLocaleString reads its locale text.
     */
    private Store currentStore;
    /**
     * Merchant id whose feature grants the current tier, or the merchant's own id when no tier
     * feature is enabled. updateTierLevel recomputes it each time settings arrive.
     */
    private Long tierMerchantId;
    /**
     * Null means not yet chosen. reportMerchantId fills it lazily from the merchant's own id, so
     * passing null to setReportMerchantId restores that default on the next read.
     */
    private Long reportMerchantId;
    private boolean isTaxEnabled;
    private BigDecimal taxRate;
    private SignatureType signatureType;

    public boolean isShowSignOnDeviceTips() {
        return showSignOnDeviceTips;
    }

    public void setShowSignOnDeviceTips(boolean showSignOnDeviceTips) {
        this.showSignOnDeviceTips = showSignOnDeviceTips;
    }

    private boolean showSignOnDeviceTips;
    private TipType tipType;

    public ArrayList<BigDecimal> getTipAmounts() {
        return tipAmounts;
    }

    public void setTipAmounts(ArrayList<BigDecimal> tipAmounts) {
        this.tipAmounts = tipAmounts;
    }

    /**
     * Preset tip values, read as percentages or cash amounts according to tipType. loadSettings
     * always leaves exactly three entries, and generateTipData writes the list back in order.
     */
    private ArrayList<BigDecimal> tipAmounts = null;
    private DefaultTip defaultTip;
    private String cardReader;
    private String secondaryCardReader;
    private OrderPaymentState.TenderType defaultTenderType;
    private OrderTypeOld defaultOrderType;
    private Long defaultOrderTypeId;
    private long timeoutInSeconds;
    private boolean shouldBeepWhenScanned;

    private PrintOrderTickets printOrderTickets;
    private boolean showItemDetailsOnReceipts;
    private boolean sendOrderTicketsByCategory;
    private boolean groupItemsOnReceipt;
    private String defaultCommunicationsHubId;
    private boolean printCustomerInfoOnReceipt;
    private boolean collapseTaxesOnReceipt;
    private boolean printSuggestedTips;
    private boolean showTipLineOnCreditCardReceipts;
    private boolean showAddCustomerEmailReceipt;
    private MenuSortType menuSortType;
    private MenuFilterType menuFilterType;
    private MenuFontSize menuFontSize;

    public boolean isPreAuthEnabled() {
        return preAuthEnabled;
    }

    public void setPreAuthEnabled(boolean preAuthEnabled) {
        this.preAuthEnabled = preAuthEnabled;
    }

    private boolean preAuthEnabled;
    private boolean preAuthValidateCard;
    private BigDecimal preAuthDefaultAmount;
    /**
     * Card data for locally pre-authorized orders, keyed by order id. Each order holds one card,
     * since put replaces any earlier entry. The map lives only in memory, so it starts empty in
     * every new process.
     */
    private final HashMap<Long, CreditCard> preAuthorizedCardDetails = new HashMap<>();

    private boolean declareTipsOnClockOut;
    private BigDecimal tipsWithheld;
    private boolean clockOutOpenOrderCheck;

    private boolean requireTableName;
    private boolean requireGuestCount;
    private boolean warnOnZeroQuantity;
    private boolean logoutAfterTransactionComplete;
    private boolean voidOnPrintedItems;
    private boolean printOrderTicketForVoid;

    private boolean automaticBundling;
    private boolean registerShowBundleItems;
    private boolean receiptPrintBundleItems;
    private boolean registerShowBundleSavings;
    private boolean receiptPrintBundleSavings;
    private boolean customerHouseAccountEnabled;
    private boolean houseAccountOnlinePaymentEnabled;
    private Integer negativeHouseAccountEnabled;
    private BigDecimal maxHouseAccountBalance;
    private BigDecimal houseAccountStatementDay;
    private BigDecimal houseAccountPaymentTerms;

    private boolean showDefaultModifiersInOrder;
    private boolean showModifierNameInOrder;
    private boolean displayShowAllModifiers;
    private boolean sendOrderTicketsForSubItems;

    private boolean addSequentialOrderNumber;

    private boolean automaticCoursingEnabled;
    private boolean promptPositionCourseWhenAdd;
    private AppViewSetting defaultAppView;
    private RegisterViewSetting defaultRegisterView;
    private String deviceName;
    private boolean isItemScannedBeep;
    private boolean showCustomItemInMenu;
    private boolean allowSwipeForPin;
    private boolean cashRounding;
    private boolean skipSignatureOnSmallOrders;
    private BigDecimal skipSignatureAmount;
    private boolean canEditLoyaltyBalance;
    private boolean promptForLoyaltyLookup;
    private OrderDetails.SortOrderItemsBy sortOrderItemsBy;
    private String readerIPAddress;
    private String readerPort;
    private boolean showGuestTutorial;
    private TextSize printerFontSize;
    private Integer printGroupedInternalItems;
    private Integer groupItemsOnOrderTicketBy;
    private boolean printModifiersInRed;
    /**
     * Fallback for the timeout setting, in seconds. getTimeoutDisplay shows 900 seconds as 15
     * minutes.
     */
    private final static long DEFAULT_APPLICATION_TIMEOUT = 900;
    private ReceiptOptionsDisplay receiptOptionsDisplay;

    private boolean showInclusiveForOrder;
    private boolean isCashDrawerManagementEnabled;
    private CashDrawerInfo cashDrawerInfo;

    private boolean automaticGratuityEnabled;
    private NewOrdersAlert newOrdersAlert;
    private Integer totalDiscountLimitPerOrder;

    /**
     * Stays null until it is set or first read, and getAllMerchants replaces null with an empty
     * list.
     */
    private ArrayList<MerchantDetails> allMerchants;
    private ArrayList<UserRole> allRoles;
    private boolean allowHoldAndFire;
    private boolean includeItemsOnFire;

    private int tableWarningTimeInMinutes;
    private int tableOverTimeInMinutes;
    private boolean enableCoursing;
    private LoyaltyInfo loyaltyInfo;
    private TierType currentTier;

    public ArrayList<String> getKeyPadTaxes() {
        return keyPadTaxes;
    }

    /**
     * Ids of keypad items that get tax, kept as decimal strings. loadSettings splits the
     * comma-separated setting, so "12,40" becomes ["12", "40"].
     */
    private ArrayList<String> keyPadTaxes;

    private DebugLevel debugLevel;
    private int defaultNumberOfCourses;
    /**
     * Built anew from the merchant and device flag integers on every loadSettings call, and null
     * before the first settings load.
     */
    private SettingsFlagManager settingsFlagManager;
    /**
     * Null until setCashDrawerStatus is called. isCashDrawerOpened treats null and Unknown the
     * same as Closed.
     */
    private CashDrawerStatus cashDrawerStatus;
    private String guestModeSplash;

    /**
     * Matched by ordinal against the integer provider code of the loyalty feature, so None must
     * stay at 0 and the other three constants at 1, 2 and 3.
     */
    public enum LoyaltyProcessor {
        None,
        VM,
        Clutch,
        Synergy
    }

    /**
     * Ordered from least to most logging. isDebugLevel compares ordinals, so a level also passes
     * the checks for every level declared before it, and loadSettings clamps stored values into
     * this range.
     */
    public enum DebugLevel {
        None,
        Info,
        Verbose,
        Diagnose
    }

    /**
     * setNewOrdersAlert and loadSettings index this enum by stored integer: 0 None, 1
     * Notification, 2 AlertSound.
     */
    public enum NewOrdersAlert {
        None,
        Notification,
        AlertSound
    }

    /**
     * Stored by ordinal under the print-order-tickets key, with ManuallyPrint at 0 as the default.
     */
    public enum PrintOrderTickets
    {
        ManuallyPrint,
        AfterPayment,
        AfterSave,
    }

    /**
     * Stored by ordinal. getParentDefaultViewIntent builds an intent for Register, TableLayout and
     * Orders, and returns null for Dashboard.
     */
    public enum AppViewSetting
    {
        Register,
        TableLayout,
        Orders,
        Dashboard,
    }

    /**
     * Stored by ordinal, with Products at 0 as the default.
     */
    public enum RegisterViewSetting
    {
        Products,
        Categories,
        Tags,
        Keypad,
        Count,
    }

    /**
     * Stored by ordinal, with Positions at 0 as the default.
     */
    public enum MenuSortType
    {
        Positions,
        Alpha,
    }

    /**
     * Never read from settings. loadSettings always sets Active, and only setMenuFilterType
     * changes it.
     */
    public enum MenuFilterType
    {
        All,
        Active,
        Hidden,
    }

    /**
     * Stored by ordinal, with Small at 0 as the default.
     */
    public enum MenuFontSize
    {
        Small,
        Medium,
        Large,
    }

    /**
     * Stored by ordinal, with DineIn at 0 as the default when no order type is saved.
     */
    public enum OrderTypeOld
    {
        DineIn,
        ToGo,
    }

    /**
     * Stored by ordinal under the signing-method key. The default is SignOnDevice for retail
     * merchants and SignOnPaperPrintOneCopy otherwise, and the isSignatureType helpers compare
     * against these constants.
     */
    public enum SignatureType
    {
        None,
        SignOnPaperPrintOneCopy,
        SignOnDevice,
        SignOnPaperPrintTwoCopies,
    }

    /**
     * Its ordinal is the second field of the tip data string, so Percent is 0 and Cash is 1.
     */
    public enum TipType
    {
        Percent,
        Cash,
    }

    /**
     * Its ordinal is the sixth field of the tip data string. loadSettings reads it at index 5, and
     * generateTipData writes it last.
     */
    public enum DefaultTip
    {
        None,
        NoTip,
        FirstTip,
        SecondTip,
        ThirdTip,
        CustomTip,
    }

    /**
     * Stored by ordinal. loadSettings maps stored values at or past the number of constants back
     * to Prompt.
     */
    public enum ReceiptOptionsDisplay
    {
        Prompt,
        AlwaysPrint,
        NeverPrint,
    }

    /**
     * Only set at run time through setCashDrawerStatus. isCashDrawerOpened is true only for Open.
     */
    public enum CashDrawerStatus {
        Closed,
        Open,
        Unknown,
    }

    /**
     * Declared from lowest to highest. minimumTierLevel compares ordinals, so this order decides
     * which tiers satisfy a minimum.
     */
    public enum TierType
    {
        Free,
        Starter,
        Standard,
        Premium,
    }

    /**
     * Feature keys passed to isFeatureEnabled, getFeatureData, getFeatureProvider and
     * getFeatureMerchantId. The string is the name the settings object looks up, so editing it
     * changes which feature is checked.
     */
    public final static String FEATURE_ONESAAS = "ONESAAS";

    public final static String FEATURE_ONLINE_ORDERING = "ONLINE_ORDERING";
    public final static String FEATURE_APPOINTMENTS = "APPOINTMENTS";
    public final static String FEATURE_SERVICES = "SERVICES";

    public final static String FEATURE_GIFT_CARD = "GIFTCARD";
    public final static String FEATURE_LOYALTY = "LOYALTY";
    public final static String FEATURE_HOUSE_ACCOUNTS = "HOUSE_ACCOUNTS";
    public final static String FEATURE_CUSTOMERS = "CUSTOMERS";
    public final static String FEATURE_CUSTOMER_TARGETING = "CUSTOMER_TARGETING";
    public final static String FEATURE_KITCHEN_PRINTING = "KITCHEN_PRINTING";

    public final static String FEATURE_EMPLOYEES = "EMPLOYEES";
    public final static String FEATURE_EMPLOYEE_MGMT = "EMPLOYEE_MGMT";

    // Inventory features
    public final static String FEATURE_INVENTORY_ALERT = "INVENTORY_ALERT";
    public final static String FEATURE_STOCK_TAKE = "STOCK_TAKE";

    public final static String FEATURE_PO = "PO";
    public final static String FEATURE_INVENTORY_LOG = "INVENTORY_LOG";

    public final static String FEATURE_PREAUTH = "PREAUTH";

    public final static String FEATURE_ADVANCED_ORDERS = "ADVANCED_ORDERS";
    public final static String FEATURE_ADVANCED_PRODUCTS = "ADVANCED_PRODUCTS";
    public final static String FEATURE_ADVANCED_REPORTING = "ADVANCED_REPORTING";
    public final static String FEATURE_AUTOMATIC_DISCOUNTS = "AUTOMATIC_DISCOUNTS";
    public final static String FEATURE_STORE_CREDIT = "STORE_CREDIT";
    public final static String FEATURE_CASH_DRAWER = "CASH_DRAWER";
    public final static String FEATURE_SUPPLIER_MARKUP = "SUPPLIER_MARKUP";

    /**
     * Tier feature keys. updateTierLevel tests the first four in order, while
     * FEATURE_RESTAURANT_PREMIUM only chooses the default order-item sort in loadSettings.
     */
    public final static String FEATURE_FREE = "FREE";
    public final static String FEATURE_STARTER = "STARTER";
    public final static String FEATURE_STANDARD = "STANDARD";
    public final static String FEATURE_PREMIUM = "PREMIUM";
    public final static String FEATURE_RESTAURANT_PREMIUM = "RESTAURANT_PREMIUM";
    public final static String FEATURE_BASIC_PRODUCTS = "BASIC_PRODUCTS";

    /**
     * Setting keys read by loadSettings. Each string is the stored name, which sometimes differs
     * from the field it fills; for example, the house-account customer flag is stored as
     * customerStoreCreditEnabled.
     */
    public final static String GENERAL_SETTING_BARCODE_BEEP = "shouldBeepWhenScanned";
    public final static String GENERAL_SETTING_GUEST_MODE_SPLASH = "guest_mode_splash";
    public final static String GENERAL_SETTING_SHOW_GUEST_TUTORIAL = "showGuestTutorial";

    public final static String GENERAL_SETTING_SALES_TAX = "salesTax";
    public final static String GENERAL_SETTING_TAX_RATE = "taxRate";

    public final static String GENERAL_SETTING_SIGNING_METHOD = "signingMethod";
    public final static String GENERAL_SETTING_TIP_DATA = "tipData";

    public final static String GENERAL_SETTING_CARD_READER = "cardReader";
    public static final String GENERAL_SETTING_SECONDARY_CARD_READER = "secondaryCardReader";
    public static final String GENERAL_SETTING_TERMINAL_ID = "kTerminalId";

    public final static String GENERAL_SETTING_DEFAULT_PAYMENT_TYPE = "defaultPaymentType";
    public final static String GENERAL_SETTING_DEFAULT_ORDER_TYPE = "defaultOrderType";
    public final static String GENERAL_SETTING_DEFAULT_ORDER_TYPE_ID = "defaultOrderTypeId";
    public final static String GENERAL_SETTING_TIMEOUT_IN_SECONDS = "timeoutInSeconds";

    public final static String GENERAL_SETTING_PRINT_ORDER_TICKETS = "printOrderTickets";
    public final static String GENERAL_SETTING_DEFAULT_COMMUNICATIONS_HUB = "defaultCommunicationsHub";
    public final static String GENERAL_SETTING_PRINT_CUSTOMER_INFO_ON_RECEIPT = "printCustomerInfoOnReceipt";
    public static final String GENERAL_SETTING_COLLAPSE_TAXES_ON_RECEIPT = "collapseTaxesOnReceipt";
    public final static String GENERAL_SETTING_PRINT_TIP_AMOUNTS_ON_RECEIPT = "printTipAmountsOnReceipt";
    public final static String GENERAL_SETTING_PRINT_TIP_LINE_ON_CREDIT_CARD_RECEIPT = "printTipLineOnCreditCardReceipt";
    public final static String GENERAL_SETTING_SHOW_ADD_CUSTOMER_EMAIL_RECEIPT = "showAddCustomerEmailReceipt";
    public final static String GENERAL_SETTING_ORDER_TICKETS_BY_CATEGORY = "orderTicketsByCategory";
    public final static String GENERAL_SETTING_GROUP_ITEMS_ON_RECEIPT = "groupItemsOnReceipt";
    public final static String GENERAL_SETTING_CASH_ROUNDING = "cashRounding";
    public final static String GENERAL_SETTING_SKIP_SIGNATURE_ON_SMALL_ORDERS = "skipSignatureOnSmallOrders";
    public final static String GENERAL_SETTING_SKIP_SIGNATURE_AMOUNT = "skipSignatureAmount";

    public final static String GENERAL_SETTING_MENU_SORT_TYPE = "menuSortType";
    public final static String GENERAL_SETTING_MENU_FONT_SIZE = "menuFontSize";

    public final static String GENERAL_SETTING_PRE_AUTH_ENABLED = "preAuthEnabled";
    public final static String GENERAL_SETTING_PRE_AUTH_VALIDATE_CARD = "preAuthValidateCard";
    public final static String GENERAL_SETTING_PRE_AUTH_DEFAULT_AMOUNT = "preAuthDefaultAmount";

    public final static String GENERAL_SETTING_DECLARE_TIPS = "declareTips";

    public final static String GENERAL_SETTING_TIPS_WITHHELD = "tipsWithheld";
    public final static String GENERAL_SETTING_CLOCK_OUT_OPEN_ORDER_CHECK = "clockOutOpenOrderCheck";

    public final static String GENERAL_SETTING_REQUIRE_TABLE_NAME = "requireTableName";
    public final static String GENERAL_SETTING_REQUIRE_GUEST_COUNT = "requireGuestCount";
    public final static String GENERAL_SETTING_WARN_ON_ZERO_QUANTITY = "warnOnZeroQuantity";
    public final static String GENERAL_SETTING_LOGOUT_AFTER_TRANSACTION_COMPLETE = "logoutAfterTransComplete";
    public final static String GENERAL_SETTING_VOID_ON_PRINTED_ITEMS = "voidOnPrintedItems";
    public final static String GENERAL_SETTING_PRINT_ORDER_TICKET_FOR_VOID = "printOrderTicketForVoid";

    public final static String GENERAL_SETTING_AUTOMATIC_BUNDLING = "automaticBundling";
    public final static String GENERAL_SETTING_REGISTER_SHOW_BUNDLE_ITEMS = "registerShowBundleItems";
    public final static String GENERAL_SETTING_RECEIPT_PRINT_BUNDLE_ITEMS = "receiptPrintBundleItems";
    public final static String GENERAL_SETTING_REGISTER_SHOW_BUNDLE_SAVINGS = "registerShowBundleSavings";
    public final static String GENERAL_SETTING_RECEIPT_PRINT_BUNDLE_SAVINGS = "receiptPrintBundleSavings";

    public final static String GENERAL_SETTING_HOUSE_ACCOUNT_CUSTOMER_ENABLED = "customerStoreCreditEnabled";
    public final static String GENERAL_SETTING_HOUSE_ACCOUNT_ONLINE_PAYMENT_ENABLED = "HA_ALLOW_ONLINE_PAYMENT";

    public final static String GENERAL_SETTING_NEGATIVE_HOUSE_ACCOUNT_ENABLED = "negativeStoreCreditEnabled";
    public final static String GENERAL_SETTING_HOUSE_ACCOUNT_MAX_BALANCE = "storeCreditMaxBalance";
    public final static String GENERAL_SETTING_HOUSE_ACCOUNT_STATEMENT_DAY = "SC_NOTIFY_DAY_MONTH";
    public final static String GENERAL_SETTING_HOUSE_ACCOUNT_PAYMENT_TERMS = "HA_PAYMENT_TERMS";

    public final static String GENERAL_SETTING_SHOW_DEFAULT_MODIFIERS_IN_ORDER = "showDefaultModifiersInOrder";
    public final static String GENERAL_SETTING_SHOW_MODIFIER_NAME_IN_ORDER = "showModifierNameInOrder";
    public final static String GENERAL_SETTING_DISPLAY_SHOW_ALL_MODIFIERS = "displayShowAllModifiers";

    public final static String GENERAL_SETTING_ADD_SEQUENTIAL_ORDER_NUMBER = "addSequentialOrderNumber";
    public final static String GENERAL_SETTING_SEND_ORDER_TICKETS_FOR_SUB_ITEMS = "sendOrderTicketsForSubItems";

    public final static String GENERAL_SETTING_AUTOMATIC_COURSING = "automaticCoursing";
    public final static String GENERAL_SETTING_PROMPT_COURSE_POSITION_WHEN_ADD = "promptPositionCourseWhenAdd";
    public final static String GENERAL_SETTING_DEFAULT_APP_VIEW = "defaultAppView";
    public final static String GENERAL_SETTING_DEFAULT_REGISTER_VIEW = "defaultRegisterView";

    public final static String GENERAL_SETTING_DEVICE_NAME = "deviceName";
    public final static String GENERAL_SETTING_ITEM_SCAN_BEEP = "isItemScanBeep";
    public final static String GENERAL_SETTING_SHOW_CUSTOM_ITEM = "showCustomItem";
    public final static String GENERAL_SETTING_ALLOW_SWIPE_FOR_PIN = "allowSwipeForPin";

    public final static String GENERAL_SETTING_CAN_EDIT_LOYALTY_BALANCE = "canEditBalance";

    public final static String GENERAL_SETTING_PROMPT_FOR_LOYALTY_LOOKUP = "promptForLoyaltyLookup";
    public final static String GENERAL_SETTING_SORT_ITEMS_OF_ORDER = "sortItemsOfOrderBy";

    public final static String GENERAL_SETTING_READER_IP_ADDRESS = "readerIPAddress";
    public final static String GENERAL_SETTING_READER_PORT = "readerPort";

    public final static String GENERAL_SETTING_PRINTER_FONT_SIZE = "printerFontSize";
    public final static String GENERAL_SETTING_PRINT_GROUPED_INTERNAL_ITEMS = "printGroupedInternalItems";
    public final static String GENERAL_SETTING_GROUP_ITEMS_ON_ORDER_TICKET_BY = "groupItemsOnOrderTicketBy";

    public final static String GENERAL_SETTING_PRINT_MODIFIERS_IN_RED = "printModifiersInRed";
    public final static String GENERAL_SETTING_RECEIPT_OPTIONS_DISPLAY = "receiptOptionsDisplay";
    public final static String GENERAL_SETTING_PRINT_ITEM_DETAILS_ON_RECEIPTS = "showItemDetailsOnReceipts";

    public final static String GENERAL_SETTING_NEW_ONLINE_ORDERS_ALERT = "newOnlineOrdersAlert";
    public final static String GENERAL_SETTING_TOTAL_DISCOUNT_LIMIT_PER_ORDER = "totalDiscountLimitPerOrder";

    public final static String GENERAL_SETTING_DEBUG_LEVEL = "debugLevel";
    public final static String GENERAL_SETTING_TABLE_THRESHOLD_WARNING = "tableWarningTimeInMinutes";
    public final static String GENERAL_SETTING_TABLE_THRESHOLD_OVER = "tableOverTimeInMinutes";
    public final static String GENERAL_SETTING_ENABLE_COURSING = "enableCoursing";
    public final static String GENERAL_SETTING_DEFAULT_NUMBER_OF_COURSES = "defaultNumberOfCourses";
    public static final String GENERAL_SETTING_ALLOW_HOLD_AND_FIRE = "allowHoldAndFire";
    public static final String GENERAL_SETTING_INCLUDE_ITEMS_ON_FIRE = "includeItemsOnFire";
    public static final String GENERAL_SETTING_AUTOMATIC_GRATUITY = "automaticGratuity";
    public final static String GENERAL_SETTING_MERCHANT_FLAGS = "merchantFlags";
    public final static String GENERAL_SETTING_DEVICE_FLAGS = "deviceFlags";

    public static final String GENERAL_SETTING_ZIP_REQUIRED_MANUAL_ENTRY = "zipRequiredManualEntry";
    public static final String GENERAL_SETTING_KEYPAD_TAXES = "keyPadTaxes";

    /**
     * Card reader ids, compared exactly by isCardReader and the secondary-reader checks and mapped
     * to display text by getCardReaderName. getCardReaderName returns ids that are missing from
     * its switch unchanged.
     */
    public final static String CARD_READER_iDYNAMO = "iDynamo";
    public final static String CARD_READER_uDYNAMO = "uDynamo";
    public final static String CARD_READER_POS_MATE = "PosMate";
    public final static String CARD_READER_PAYPAL = "PayPal";
    public final static String CARD_READER_iCMP = "iCMP";
    public final static String CARD_READER_iCMP_NON_EMV = "iCMPNonEMV";
    public final static String CARD_READER_DATECS = "Datecs";
    public final static String CARD_READER_MIURA = "Miura";
    public final static String CARD_READER_iPP = "iPP";
    public final static String CARD_READER_POYNT = "Poynt";
    public final static String CARD_READER_SUMUP = "SumUp";
    public final static String CARD_READER_CARBON = "Carbon";
    public final static String CARD_READER_MOBY = "Moby";
    public static final String CARD_READER_INGENICO_SEMI = "ingenicoSemi";
    /**
     * Not a device id. As the secondary reader it means "use the primary reader", and it is the
     * default for the secondary-reader setting.
     */
    public final static String CARD_READER_USE_PAYMENT_READER = "UsePaymentReader";
    public static final String CARD_READER_UNINTEGRATED = "Unintegrated";

    private boolean zipRequiredForManualEntry;

    /**
     * Lazily creates an empty list so callers never get null. The list returned is the field
     * itself, so changes made by callers persist.
     */
    public ArrayList<MerchantDetails> getAllMerchants() {
        if (allMerchants == null) {
            allMerchants = new ArrayList<MerchantDetails>();
        }
        return allMerchants;
    }

    /**
     * Sorts the given list in place by the business name of each merchant's first store, then
     * keeps that same list. Every merchant needs at least one store, or get(0) throws.
     */
    public void setAllMerchants(ArrayList<MerchantDetails> allMerchantsI) {
        Collections.sort(allMerchantsI, (o1, o2) -> {
            Store s1 = o1.getStores().get(0);
            Store s2 = o2.getStores().get(0);
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed" sorts
            // before "apple".
            return s1.getBusinessName().compareTo(s2.getBusinessName());
        });

        this.allMerchants = allMerchantsI;
    }

    /**
     * Stores the details, picks the first store when there is one, configures currency formatting
     * from the current store, and reports the update to both analytics sinks, which receive this
     * whole object.
     */
    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
        List<Store> stores = merchantDetails.getStores();
        // With no stores the previous current store is kept, so currentStore must already be set
        // by an earlier call for the currency step below.
        if (stores != null && stores.size() >= 1) {
            setCurrentStore(merchantDetails.getStores().get(0));
        }

        // Currency formatting follows the current store's locale text and currency.
        // setCurrentStore alone does not redo this step, so a later store change leaves amounts
        // formatted for this store.
        CurrencyFormatter.configure(currentStore.getLocaleText(), currentStore.getCurrency());

        talnorio.getInstance().getPrimaryAnalytics().logMerchantUpdate(this);
        talnorio.getInstance().getSecondaryAnalytics().logMerchantUpdate(this);
    }

    public void setCurrentStore(Store currentStore) {
        this.currentStore = currentStore;
        // Date formatting follows the store locale from here on, while currency formatting is
        // configured separately in setMerchantDetails.
        DateFormats.setLocale(currentStore.getLocale());
    }

    public Store currentStore() { return currentStore; }

    // The current merchant id for reports
    public Long reportMerchantId() {
        // The first read copies the merchant id, and the value sticks until setReportMerchantId
        // replaces it. Merchant details must be set before that first read.
        if (reportMerchantId == null) {
            reportMerchantId = merchantDetails().getMerchantId();
        }
        return reportMerchantId;
    }

    public MerchantDetails merchantDetails() {
        return merchantDetails;
    }

    public void setReportMerchantId(Long merchantId) {
        this.reportMerchantId = merchantId;
    }

    public TierType getCurrentTier() {
        return currentTier;
    }

    public Long getTierMerchantId() {
        return tierMerchantId;
    }

    /**
     * Compares ordinals in TierType order. With current tier Starter (1) and minimum Standard (2),
     * 1 >= 2 is false. An unset tier always fails.
     */
    public boolean minimumTierLevel(TierType minimumTier) {
        return currentTier != null && currentTier.ordinal() >= minimumTier.ordinal();
    }

    /**
     * Starts from Standard with the merchant's own id. The first enabled tier feature, checked in
     * the order Free, Starter, Standard, Premium, then sets both the tier and the merchant id that
     * owns that feature.
     */
    private void updateTierLevel() {
        currentTier = TierType.Standard;
        tierMerchantId = merchantDetails().getMerchantId();
        // The order of checks settles ties: a merchant with both the Free and Premium features
        // ends up Free, because that branch is tested first.
        if (isFeatureEnabled(FEATURE_FREE)) {
            currentTier = TierType.Free;
            tierMerchantId = getFeatureMerchantId(FEATURE_FREE);
        } else if (isFeatureEnabled(FEATURE_STARTER)) {
            currentTier = TierType.Starter;
            tierMerchantId = getFeatureMerchantId(FEATURE_STARTER);
        } else if (isFeatureEnabled(FEATURE_STANDARD)) {
            currentTier = TierType.Standard;
            tierMerchantId = getFeatureMerchantId(FEATURE_STANDARD);
        } else if (isFeatureEnabled(FEATURE_PREMIUM)) {
            currentTier = TierType.Premium;
            tierMerchantId = getFeatureMerchantId(FEATURE_PREMIUM);
        }
    }

    /**
     * Sets up everything that depends on the settings object, in the order the steps need. The
     * store comes first for the date locale, then the tier from features, then the typed settings,
     * then roles, the poller and the splash.
     */
    public void setMerchantStoreInfo(MerchantSettings merchantStoreI) {
        merchantStoreInfo = merchantStoreI;

        // Replaces whatever store setMerchantDetails picked with the store named by the settings.
        setCurrentStore(merchantStoreInfo.getCurrentStore());

        // Needs merchantDetails from an earlier setMerchantDetails call, since the default tier
        // merchant id comes from it.
        updateTierLevel();
        // Must run before the splash download below, because loadSettings is what reads
        // guestModeSplash from settings.
        loadSettings();

        // Replaces the role list with the one from the settings object, so getAllRoles reflects
        // the latest settings load.
        allRoles = merchantStoreInfo.getAllRoles();
        // Online orders are polled while the store has online ordering switched on.
        talnorio.getInstance().getOnlineOrderPoller().setEnabled(merchantStoreInfo.getOnlineOrderSettings().isOnlineOrderEnabled());

        // The field passed here was filled by loadSettings just above, so the splash image is
        // cached right after each settings load.
        downloadGuestModeSplash(guestModeSplash);
    }

    private void downloadGuestModeSplash(String splash) {
        // TextUtils.isEmpty is true for null and zero-length text, and nothing is cached then. The
        // check reads the field, which setMerchantStoreInfo passes in as the argument, so both
        // hold the same value there.
        if (TextUtils.isEmpty(guestModeSplash)) {
            return;
        }
        SplashImageCache.INSTANCE.cacheSplashImage(splash);
    }

    /**
     * Device type wins over the stored choice. The first three device checks force a fixed reader
     * id whatever the setting says; the fourth check and the fallback both read the stored reader
     * setting, each with a different default id.
     */
    private String getDefaultCardReader() {
        String readername;
        if(DeviceInfo.isCarbonRom()) {
            readername =  CARD_READER_CARBON;
        } else if (DeviceInfo.isPoyntDevice()) {
            readername = CARD_READER_POYNT;
        } else if (DeviceInfo.isMobyDevice()) {
            readername = CARD_READER_MOBY;
        } else if (DeviceInfo.isHpDevice()) {
            readername = merchantStoreInfo.getStringSetting(GENERAL_SETTING_CARD_READER, CARD_READER_PAYPAL);
        } else {
            readername = merchantStoreInfo.getStringSetting(GENERAL_SETTING_CARD_READER, CARD_READER_iDYNAMO);
        }
        return readername;
    }

    public SettingsFlagManager getSettingsFlagManager() {
        return settingsFlagManager;
    }

    public MerchantSettings merchantStoreInfo() {
        return merchantStoreInfo;
    }

    /**
     * Has no null guard, so merchantStoreInfo must be set, unlike getFeatureData and
     * getFeatureProvider.
     */
    public boolean isFeatureEnabled(String feature) {
        return merchantStoreInfo().isFeatureEnabled(feature);
    }

    public HashMap<String, Object> getFeatureData(String feature) {
        return merchantStoreInfo == null ? null : merchantStoreInfo.getFeatureData(feature);
    }

    public Integer getFeatureProvider(String feature) {
        return merchantStoreInfo == null ? null : merchantStoreInfo.getFeatureProvider(feature);
    }

    public Integer getLoyaltyFeatureProvider() {
        return getFeatureProvider(FEATURE_LOYALTY);
    }

    /**
     * Compares the boxed provider Integer with the enum ordinal, so provider 2 matches the third
     * constant. Requires merchantStoreInfo to be set and the feature to report a provider, since
     * equals is called on the returned value.
     */
    public boolean isLoyaltyFeatureProvider(LoyaltyProcessor processor) {
        return getLoyaltyFeatureProvider().equals(processor.ordinal());
    }

    public boolean isLoyaltyFeatureProviderNone() {
        return isLoyaltyFeatureProvider(LoyaltyProcessor.None);
    }

    public boolean isLoyaltyFeatureProviderVM() {
        return isLoyaltyFeatureProvider(LoyaltyProcessor.VM);
    }

    public boolean isLoyaltyFeatureProviderClutch() {
        return isLoyaltyFeatureProvider(LoyaltyProcessor.Clutch);
    }

    public boolean isLoyaltyFeatureProviderSynergy() {
        return isLoyaltyFeatureProvider(LoyaltyProcessor.Synergy);
    }

    public Long getFeatureMerchantId(String feature) {
        return merchantStoreInfo().getFeatureMerchantId(feature);
    }

    /**
     * Each processor check compares the stored processor code with one fixed string using exact,
     * case-sensitive equals, so each check is true for one code only.
     */
    public boolean isProcessorMPPG()
    {
        return processorCode().equals("MPPG");
    }

    public String processorCode() {
        return merchantStoreInfo().getProcessorCode();
    }

    public boolean isProcessorUSAePay() {
        return processorCode().equals("USAePay");
    }

    public boolean isProcessorGlobalPay() {
        return processorCode().equals("GP");
    }

    public boolean isProcessorCreditCall() {
        return processorCode().equals("EVCC");
    }

    public boolean isProcessorESelect() {
        return processorCode().equals("eSelect");
    }

    public boolean isProcessorTriPOS() {
        return processorCode().equals("triPOS");
    }

    /**
     * Reads every stored setting into typed fields, each with a default used when the key is
     * absent. Enum settings come back as ordinals and are mapped through values()[n].
     */
    private void loadSettings() {
        isTaxEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SALES_TAX, false);
        taxRate = merchantStoreInfo.getDecimalSetting(GENERAL_SETTING_TAX_RATE, BigDecimal.ZERO);

        // The signing default depends on the merchant type, so a retail merchant with no stored
        // choice signs on the device.
        SignatureType defaultSigningMethod = merchantStoreInfo.isRetail() ?
                SignatureType.SignOnDevice : SignatureType.SignOnPaperPrintOneCopy;
        int defaultMethodValue = defaultSigningMethod.ordinal();
        // The stored integer indexes SignatureType.values(): 0 None, 1 SignOnPaperPrintOneCopy, 2
        // SignOnDevice, 3 SignOnPaperPrintTwoCopies.
        signatureType = SignatureType.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_SIGNING_METHOD, defaultMethodValue)];

        // Tip data: show flag, tip type, up to three amounts, default tip
        String tipData = merchantStoreInfo.getStringSetting(GENERAL_SETTING_TIP_DATA, null);

        // Without tip data the defaults are: tips shown, Percent type, presets 15, 18 and 20, and
        // no default tip.
        if (tipData == null) {
            showSignOnDeviceTips = true;
            tipType = TipType.Percent;
            tipAmounts = new ArrayList<>();
            tipAmounts.add(BigDecimal.valueOf(15L));
            tipAmounts.add(BigDecimal.valueOf(18L));
            tipAmounts.add(BigDecimal.valueOf(20L));
            defaultTip = DefaultTip.None;
        } else {
            // Fields are trimmed, so "1, 0, 10" parses the same as "1,0,10".
            String[] tipParts = tipData.split(",");
            for (int i = 0; i < tipParts.length; i++) {
                tipParts[i] = tipParts[i].trim();
            }

            // The first field shows tips on the device when it is greater than 0. Integer.valueOf
            // throws NumberFormatException on non-numeric text.
            showSignOnDeviceTips = tipParts.length > 0 ? Integer.valueOf(tipParts[0]) > 0 : true;

            // The second field is the TipType ordinal (0 Percent, 1 Cash). When it is missing,
            // Percent is used.
            tipType = tipParts.length > 1 ? TipType.values()[Integer.valueOf(tipParts[1])]
                    : TipType.Percent;

            tipAmounts = new ArrayList<>();
            // Fields 2 to 4 are the presets, and later fields are never read as amounts. For
            // example, "1,0,10,15,20,2" gives the amounts 10, 15 and 20.
            for (int i = 2; i < tipParts.length && i < 5; i++) {
                tipAmounts.add(new BigDecimal(tipParts[i]));
            }

            // Pads by position so the list always ends with three entries. For example, "0,1,12"
            // keeps 12 as the first preset and adds 18 and 20, giving [12, 18, 20].
            for (int i = tipAmounts.size(); i < 3; i++) {
                switch (i) {
                    case 0:
                        tipAmounts.add(BigDecimal.valueOf(15L));
                        break;
                    case 1:
                        tipAmounts.add(BigDecimal.valueOf(18L));
                        break;
                    case 2:
                        tipAmounts.add(BigDecimal.valueOf(20L));
                        break;
                }
            }
            // The sixth field (index 5) is the DefaultTip ordinal. For example, "1,0,10,15,20,2"
            // selects FirstTip, and a string with five or fewer fields leaves None.
            defaultTip = tipParts.length > 5 ? DefaultTip.values()[Integer
                    .valueOf(tipParts[5])] : DefaultTip.None;
        }

        // The primary reader is resolved from the device before the secondary reader is read, and
        // both choices are logged.
        cardReader = getDefaultCardReader();
        Logger.debug("cardReader = " + cardReader);
        secondaryCardReader = merchantStoreInfo.getStringSetting(GENERAL_SETTING_SECONDARY_CARD_READER,
                CARD_READER_USE_PAYMENT_READER);
        Logger.debug("secondaryCardReader = " + secondaryCardReader);

        // The stored integer indexes TenderType.values(), and Credit is the default when the key
        // is absent.
        defaultTenderType = OrderPaymentState.TenderType.values()[merchantStoreInfo
                .getIntSetting(GENERAL_SETTING_DEFAULT_PAYMENT_TYPE,
                        OrderPaymentState.TenderType.Credit.ordinal())];

        // Get default order type
        defaultOrderType = OrderTypeOld.values()[merchantStoreInfo.getIntSetting(
                GENERAL_SETTING_DEFAULT_ORDER_TYPE, OrderTypeOld.DineIn.ordinal())];
        // Loaded alongside the older enum above with a default of 0. The two values are kept
        // independently, and neither is derived from the other.
        defaultOrderTypeId = merchantStoreInfo.getLongSetting(GENERAL_SETTING_DEFAULT_ORDER_TYPE_ID, 0L);

        // The timeout setting is a long in seconds. getTimeoutDisplay turns it into minute and
        // second text.
        timeoutInSeconds = merchantStoreInfo.getLongSetting(GENERAL_SETTING_TIMEOUT_IN_SECONDS,
                DEFAULT_APPLICATION_TIMEOUT);

        setShouldBeepWhenScanned(merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_BARCODE_BEEP, false));

        // The ticket-printing choice is stored by ordinal and defaults to ManuallyPrint.
        printOrderTickets = PrintOrderTickets.values()[merchantStoreInfo.getIntSetting(
                GENERAL_SETTING_PRINT_ORDER_TICKETS, PrintOrderTickets.ManuallyPrint.ordinal())];
        showItemDetailsOnReceipts = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_ITEM_DETAILS_ON_RECEIPTS, true);
        sendOrderTicketsByCategory = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ORDER_TICKETS_BY_CATEGORY, false);

        groupItemsOnReceipt = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_GROUP_ITEMS_ON_RECEIPT, false);

        defaultCommunicationsHubId = merchantStoreInfo.getStringSetting(
                GENERAL_SETTING_DEFAULT_COMMUNICATIONS_HUB, "0");

        printCustomerInfoOnReceipt = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_CUSTOMER_INFO_ON_RECEIPT, false);

        collapseTaxesOnReceipt = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_COLLAPSE_TAXES_ON_RECEIPT, false);

        printSuggestedTips = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_TIP_AMOUNTS_ON_RECEIPT, false);

        // Retail merchants never get the tip line, because the && short-circuits before the stored
        // value, which defaults to true for everyone else.
        showTipLineOnCreditCardReceipts = !merchantStoreInfo.isRetail() && merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_TIP_LINE_ON_CREDIT_CARD_RECEIPT, true);

        showAddCustomerEmailReceipt = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SHOW_ADD_CUSTOMER_EMAIL_RECEIPT, true);

        menuSortType = MenuSortType.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_MENU_SORT_TYPE, MenuSortType.Positions.ordinal())];
        // Not stored: each settings load resets the menu filter to Active.
        menuFilterType = MenuFilterType.Active;

        menuFontSize = MenuFontSize.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_MENU_FONT_SIZE, MenuFontSize.Small.ordinal())];

        preAuthEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRE_AUTH_ENABLED, false);

        preAuthValidateCard = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRE_AUTH_VALIDATE_CARD, true);
        preAuthDefaultAmount = merchantStoreInfo.getDecimalSetting(
                GENERAL_SETTING_PRE_AUTH_DEFAULT_AMOUNT, BigDecimal.ZERO);

        declareTipsOnClockOut = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_DECLARE_TIPS, false);

        tipsWithheld = merchantStoreInfo.getDecimalSetting(GENERAL_SETTING_TIPS_WITHHELD,
                BigDecimal.ZERO);

        clockOutOpenOrderCheck = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_CLOCK_OUT_OPEN_ORDER_CHECK, false);

        requireTableName = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_REQUIRE_TABLE_NAME, false);

        requireGuestCount = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_REQUIRE_GUEST_COUNT, false);

        warnOnZeroQuantity = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_WARN_ON_ZERO_QUANTITY, false);

        logoutAfterTransactionComplete = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_LOGOUT_AFTER_TRANSACTION_COMPLETE, false);

        voidOnPrintedItems = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_VOID_ON_PRINTED_ITEMS, false);
        printOrderTicketForVoid = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_ORDER_TICKET_FOR_VOID, false);

        automaticBundling = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_AUTOMATIC_BUNDLING, false);
        registerShowBundleItems = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_REGISTER_SHOW_BUNDLE_ITEMS, false);
        receiptPrintBundleItems = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_RECEIPT_PRINT_BUNDLE_ITEMS, false);
        registerShowBundleSavings = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_REGISTER_SHOW_BUNDLE_SAVINGS, false);
        receiptPrintBundleSavings = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_RECEIPT_PRINT_BUNDLE_SAVINGS, false);

        customerHouseAccountEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_HOUSE_ACCOUNT_CUSTOMER_ENABLED, false);
        houseAccountOnlinePaymentEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_HOUSE_ACCOUNT_ONLINE_PAYMENT_ENABLED, false);
        negativeHouseAccountEnabled = merchantStoreInfo.getIntSetting(GENERAL_SETTING_NEGATIVE_HOUSE_ACCOUNT_ENABLED, 0);
        maxHouseAccountBalance = merchantStoreInfo.getDecimalSetting(GENERAL_SETTING_HOUSE_ACCOUNT_MAX_BALANCE, BigDecimal.ZERO);
        // Defaults to one when no statement day is stored, while the maximum balance and payment
        // terms default to zero.
        houseAccountStatementDay = merchantStoreInfo.getDecimalSetting(GENERAL_SETTING_HOUSE_ACCOUNT_STATEMENT_DAY, BigDecimal.ONE);
        houseAccountPaymentTerms = merchantStoreInfo.getDecimalSetting(GENERAL_SETTING_HOUSE_ACCOUNT_PAYMENT_TERMS, BigDecimal.ZERO);

        showDefaultModifiersInOrder = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SHOW_DEFAULT_MODIFIERS_IN_ORDER, false);
        showModifierNameInOrder = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SHOW_MODIFIER_NAME_IN_ORDER, false);
        displayShowAllModifiers = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_DISPLAY_SHOW_ALL_MODIFIERS, false);
        sendOrderTicketsForSubItems = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SEND_ORDER_TICKETS_FOR_SUB_ITEMS,false);

        addSequentialOrderNumber = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ADD_SEQUENTIAL_ORDER_NUMBER,false);

        automaticGratuityEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_AUTOMATIC_GRATUITY,true);
        enableCoursing = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ENABLE_COURSING,false);
        allowHoldAndFire = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ALLOW_HOLD_AND_FIRE,false);
        includeItemsOnFire = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_INCLUDE_ITEMS_ON_FIRE,false);
        automaticCoursingEnabled = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_AUTOMATIC_COURSING,false);
        promptPositionCourseWhenAdd = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PROMPT_COURSE_POSITION_WHEN_ADD,false);
        // One course is the default when no course count is stored.
        defaultNumberOfCourses = merchantStoreInfo.getIntSetting(GENERAL_SETTING_DEFAULT_NUMBER_OF_COURSES, 1);

        defaultAppView = AppViewSetting.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_DEFAULT_APP_VIEW, AppViewSetting.Register.ordinal())];
        defaultRegisterView = RegisterViewSetting.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_DEFAULT_REGISTER_VIEW,RegisterViewSetting.Products.ordinal())];

        // When no device name is stored, the terminal feature's default device name is used.
        deviceName = merchantStoreInfo.getStringSetting(GENERAL_SETTING_DEVICE_NAME, talnorio.getInstance().getTerminalFeature().getDefaultDeviceName());
        showCustomItemInMenu = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SHOW_CUSTOM_ITEM, true);
        isItemScannedBeep = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ITEM_SCAN_BEEP,true);
        allowSwipeForPin = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ALLOW_SWIPE_FOR_PIN, false);
        cashRounding = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_CASH_ROUNDING, false);
        skipSignatureOnSmallOrders = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SKIP_SIGNATURE_ON_SMALL_ORDERS,false);
        // The amount is stored as text and passed through EmailValidator.normalizeAmount before
        // BigDecimal parses it. new BigDecimal throws NumberFormatException if the result is not a
        // number.
        skipSignatureAmount = new BigDecimal(EmailValidator.normalizeAmount(
                merchantStoreInfo.getStringSetting(GENERAL_SETTING_SKIP_SIGNATURE_AMOUNT, "0")));

        canEditLoyaltyBalance = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_CAN_EDIT_LOYALTY_BALANCE, false);
        promptForLoyaltyLookup = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PROMPT_FOR_LOYALTY_LOOKUP,false);
        // The default sort depends on features: Position when the restaurant premium feature is
        // on, Item otherwise. A stored value overrides either default.
        setSortOrderItemsBy(OrderDetails.SortOrderItemsBy.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_SORT_ITEMS_OF_ORDER, merchantStoreInfo.isFeatureEnabled(FEATURE_RESTAURANT_PREMIUM)?
                OrderDetails.SortOrderItemsBy.Position.ordinal():OrderDetails.SortOrderItemsBy.Item.ordinal())]);

        readerIPAddress = merchantStoreInfo.getStringSetting(GENERAL_SETTING_READER_IP_ADDRESS, "");
        readerPort = merchantStoreInfo.getStringSetting(GENERAL_SETTING_READER_PORT, "");

        showGuestTutorial = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_SHOW_GUEST_TUTORIAL, true);

        // The stored integer indexes TextSize.values(), and getFontSize later returns its ordinal
        // back to printer code.
        printerFontSize = TextSize.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_PRINTER_FONT_SIZE, TextSize.Small.ordinal())];
        printGroupedInternalItems = merchantStoreInfo.getIntSetting(GENERAL_SETTING_PRINT_GROUPED_INTERNAL_ITEMS,0);
        groupItemsOnOrderTicketBy = merchantStoreInfo.getIntSetting(GENERAL_SETTING_GROUP_ITEMS_ON_ORDER_TICKET_BY, PrinterInfo.SortMode.Item.ordinal());
        printModifiersInRed = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_PRINT_MODIFIERS_IN_RED, false);
        // Placed after the printer fields and groupItemsOnReceipt are loaded, since the
        // PrinterSettings getters read those fields.
        PrinterMeta.Companion.setSettings(this);

        // New-order alerts default to Notification (1) when the key is absent.
        newOrdersAlert = NewOrdersAlert.values()[merchantStoreInfo.getIntSetting(GENERAL_SETTING_NEW_ONLINE_ORDERS_ALERT, NewOrdersAlert.Notification.ordinal())];

        totalDiscountLimitPerOrder = merchantStoreInfo.getIntSetting(GENERAL_SETTING_TOTAL_DISCOUNT_LIMIT_PER_ORDER, 0);

        // Clamping keeps any stored number valid: 9 becomes 3 (Diagnose) and -2 becomes 0 (None),
        // so the values() lookup stays in range.
        int levels = DebugLevel.values().length;
        int debugValue = merchantStoreInfo.getIntSetting(GENERAL_SETTING_DEBUG_LEVEL, DebugLevel.Info.ordinal());
        debugValue = MathUtils.clamp(debugValue, 0, levels - 1);
        debugLevel = DebugLevel.values()[debugValue];

        tableWarningTimeInMinutes = merchantStoreInfo.getIntSetting(GENERAL_SETTING_TABLE_THRESHOLD_WARNING, 0);
        tableOverTimeInMinutes = merchantStoreInfo.getIntSetting(GENERAL_SETTING_TABLE_THRESHOLD_OVER, 0);

        // The comma-separated id list is copied into a new ArrayList so applyTaxToKeyPadItems can
        // add and remove entries; the list from Arrays.asList alone has a fixed size.
        keyPadTaxes = new ArrayList<String>(Arrays.asList(merchantStoreInfo.getStringSetting(GENERAL_SETTING_KEYPAD_TAXES, "").split(",")));
        zipRequiredForManualEntry = merchantStoreInfo.getBooleanSetting(GENERAL_SETTING_ZIP_REQUIRED_MANUAL_ENTRY, false);

        // A stored index at or past the number of constants, such as 7, falls back to Prompt.
        int receiptOptionIndex = merchantStoreInfo.getIntSetting(GENERAL_SETTING_RECEIPT_OPTIONS_DISPLAY, ReceiptOptionsDisplay.Prompt.ordinal());
        if (receiptOptionIndex >= ReceiptOptionsDisplay.values().length) {
            receiptOptionIndex = ReceiptOptionsDisplay.Prompt.ordinal();
        }
        receiptOptionsDisplay = ReceiptOptionsDisplay.values()[receiptOptionIndex];

        // The two flag integers are passed unchanged to SettingsFlagManager. Merchant flags
        // default to 0x1 and device flags to 0 when absent.
        int merchantFlag = merchantStoreInfo.getIntSetting(GENERAL_SETTING_MERCHANT_FLAGS, 0x1);
        int deviceFlag = merchantStoreInfo.getIntSetting(GENERAL_SETTING_DEVICE_FLAGS, 0);
        settingsFlagManager = new SettingsFlagManager(merchantFlag, deviceFlag);

        // Read last. setMerchantStoreInfo uses it after this method returns to cache the splash
        // image.
        guestModeSplash = merchantStoreInfo.getStringSetting(GENERAL_SETTING_GUEST_MODE_SPLASH, "");
    }

    public boolean isTaxEnabled() {
        return isTaxEnabled;
    }

    public void setTaxEnabled(boolean taxEnabled) {
        this.isTaxEnabled = taxEnabled;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public TipType getTipType() {
        return tipType;
    }

    public void setTipType(TipType tipType) {
        this.tipType = tipType;
    }

    public DefaultTip getDefaultTip() {
        return defaultTip;
    }

    public void setDefaultTip(DefaultTip defaultTip) {
        this.defaultTip = defaultTip;
    }

    public String getCardReader() {
        return cardReader;
    }
    public void setCardReader(String cardReader) {
        this.cardReader = cardReader;
    }

    /**
     * Requires a current reader to be set, because equals is called on it. The match is exact and
     * case-sensitive.
     */
    public boolean isCardReader(String readerName) {
        return getCardReader().equals(readerName);
    }

    public boolean isCardReaderiDynamo() {
        return isCardReader(CARD_READER_iDYNAMO);
    }

    public boolean isCardReaderuDynamo() {
        return isCardReader(CARD_READER_uDYNAMO);
    }

    public boolean isCardReaderPOSMate() {
        return isCardReader(CARD_READER_POS_MATE);
    }

    public boolean isCardReaderPaypal() {
        return isCardReader(CARD_READER_PAYPAL);
    }

    public boolean isCardReaderICMP() {
        return isCardReader(CARD_READER_iCMP);
    }

    public boolean isCardReaderICMPNonEMV() {
        return isCardReader(CARD_READER_iCMP_NON_EMV);
    }

    public boolean isCardReaderIPP() {
        return isCardReader(CARD_READER_iPP);
    }

    public boolean isCardReaderDatecs() {
        return isCardReader(CARD_READER_DATECS);
    }

    public boolean isCardReaderMiura() {
        return isCardReader(CARD_READER_MIURA);
    }

    public boolean isCardReaderPoynt() {
        return isCardReader(CARD_READER_POYNT);
    }

    public boolean isCardReaderSumUp() {
        return isCardReader(CARD_READER_SUMUP);
    }

    public boolean isCardReaderCarbon() {
        return isCardReader(CARD_READER_CARBON);
    }

    public boolean isCardReaderMoby() {
        return isCardReader(CARD_READER_MOBY);
    }

    public boolean isCardReaderIngenicoSemi() {
        return isCardReader(CARD_READER_INGENICO_SEMI);
    }

    public boolean isCardReaderUnintegrated() {
        return isCardReader(CARD_READER_UNINTEGRATED);
    }

    // Returns the name of the card reader the user has chosen, without referencing the reader object.
    public String getCardReaderName() {
        return getCardReaderName(getCardReader());
    }
    /**
     * Resolves a reader id to display text. Known ids map to string resources, and any other id is
     * returned unchanged.
     */
    private String getCardReaderName(String cardReaderId) {
        String cardReaderName = "";

        switch (cardReaderId) {
            case CARD_READER_iDYNAMO:
                cardReaderName = talnorio.getInstance().getString(R.string.iDynamo);
                break;
            case CARD_READER_uDYNAMO:
                cardReaderName = talnorio.getInstance().getString(R.string.uDynamo);
                break;
            case CARD_READER_CARBON:
                cardReaderName = talnorio.getInstance().getString(R.string.Carbon);
                break;
            case CARD_READER_iCMP:
                // The same reader id shows one of two labels, depending on whether the processor
                // code is the one isProcessorVM checks for.
                cardReaderName = isProcessorVM() ? talnorio.getInstance().getString(R.string.iCMPEMV)
                        : talnorio.getInstance().getString(R.string.iCMP);
                break;
            case CARD_READER_iCMP_NON_EMV:
                cardReaderName = talnorio.getInstance().getString(R.string.iCMPNonEMV);
                break;
            case CARD_READER_iPP:
                cardReaderName = talnorio.getInstance().getString(R.string.iPP);
                break;
            case CARD_READER_DATECS:
                cardReaderName = talnorio.getInstance().getString(R.string.Datecs);
                break;
            case CARD_READER_MIURA:
                cardReaderName = talnorio.getInstance().getString(R.string.Miura);
                break;
            case CARD_READER_SUMUP:
                cardReaderName = talnorio.getInstance().getString(R.string.SumUp);
                break;

            case CARD_READER_POYNT:
                cardReaderName = talnorio.getInstance().getString(R.string.Poynt);
                break;
            case CARD_READER_INGENICO_SEMI:
                cardReaderName = talnorio.getInstance().getString(R.string.ingenicoSemi);
                break;
            case CARD_READER_USE_PAYMENT_READER:
                cardReaderName = talnorio.getInstance().getString(R.string.UsePaymentReader);
                break;
            case CARD_READER_UNINTEGRATED:
                cardReaderName = talnorio.getInstance().getString(R.string.Unintegrated);
                break;
            // Unknown or custom ids fall through to the raw id, so the user still sees some text
            // for a reader this switch does not name.
            default:
                cardReaderName = cardReaderId;
        }
        return cardReaderName;
    }

    public boolean isProcessorVM()
    {
        return processorCode().equals("VM");
    }

    /**
     * Uses the same id-to-text mapping as the primary reader, so the fallback-id text shows as its
     * own string resource.
     */
    public String getSecondaryCardReaderName() {
        return getCardReaderName(getSecondaryCardReader());
    }

    public String getSecondaryCardReader() {
        return secondaryCardReader;
    }
    public void setSecondaryCardReader(String secondaryCardReader) {
        this.secondaryCardReader = secondaryCardReader;
    }

    /**
     * True when the secondary setting asks for the primary reader, or names the same id as the
     * primary. A primary and secondary set to the same reader id count as one shared reader.
     */
    public boolean isSecondaryCardReaderPaymentReader() {
        return secondaryCardReader != null
                && (secondaryCardReader.equals(CARD_READER_USE_PAYMENT_READER) || secondaryCardReader
                .equals(cardReader));
    }

    /**
     * Null-safe, unlike isCardReader: an unset secondary reader is simply false.
     */
    public boolean isSecondaryCardReaderiDynamo() {
        return secondaryCardReader != null
                && (secondaryCardReader.equals(CARD_READER_iDYNAMO));
    }

    public boolean isSecondaryCardReaderuDynamo() {
        return secondaryCardReader != null
                && (secondaryCardReader.equals(CARD_READER_uDYNAMO));
    }

    public OrderPaymentState.TenderType getDefaultTenderType() {
        return defaultTenderType;
    }
    public void setDefaultTenderType(OrderPaymentState.TenderType defaultTenderType) {
        this.defaultTenderType = defaultTenderType;
    }

    public OrderTypeOld getDefaultOrderType() {
        return defaultOrderType;
    }
    public void setDefaultOrderType(OrderTypeOld defaultOrderType) {
        this.defaultOrderType = defaultOrderType;
    }

    public Long getDefaultOrderTypeId() {
        return defaultOrderTypeId;
    }
    public void setDefaultOrderTypeId(Long defaultOrderTypeId) {
        this.defaultOrderTypeId = defaultOrderTypeId;
    }

    /**
     * Builds text from timeoutInSeconds as whole minutes plus leftover seconds, using the singular
     * strings for 1. 900 gives the XMinutes text for 15; 61 gives the one-minute and one-second
     * texts joined by a space; 45 gives only the XSeconds text for 45.
     */
    public String getTimeoutDisplay() {
        String minuteDisplay = null;
        String secondsDisplay = null;
        // Dividing by 60.0 and casting truncates toward zero, so 119 seconds gives 1 minute and 19
        // seconds.
        int minutes = (int) (getTimeoutInSeconds() / 60.0);
        int seconds = (int) (getTimeoutInSeconds() % 60);

        // get minutes display
        if (minutes > 1) {
            minuteDisplay = talnorio.getInstance().getString(R.string.XMinutes, minutes);
        } else if (minutes == 1) {
            minuteDisplay = talnorio.getInstance().getString(R.string.OneMinute);
        }

        // get seconds display
        if (seconds > 1) {
            secondsDisplay = talnorio.getInstance().getString(R.string.XSeconds, seconds);
        } else if (seconds == 1) {
            secondsDisplay = talnorio.getInstance().getString(R.string.OneSecond);
        }

        String finalMsg = (minuteDisplay != null ? minuteDisplay : "");

        if (secondsDisplay != null && secondsDisplay.length() > 0) {
            return finalMsg.length() > 0 ? finalMsg + " " + secondsDisplay : secondsDisplay;
        } else if (finalMsg.length() > 0) {
            return finalMsg;
        }

        // Reached only when both parts are empty, such as a 0-second timeout, which is shown with
        // the XSeconds text for 0.
        return talnorio.getInstance().getString(R.string.XSeconds, this.getTimeoutInSeconds());
    }

    public boolean isShouldBeepWhenScanned() {
        return shouldBeepWhenScanned;
    }

    public void setShouldBeepWhenScanned(boolean shouldListenToScanner) {
        this.shouldBeepWhenScanned = shouldListenToScanner;
    }

    public long getTimeoutInSeconds() {
        return timeoutInSeconds;
    }
    public void setTimeoutInSeconds(long timeOutInSeconds) {
        timeoutInSeconds = timeOutInSeconds;
    }

    public PrintOrderTickets getPrintOrderTickets() {
        return printOrderTickets;
    }
    public void setPrintOrderTickets(PrintOrderTickets printOrderTickets) {
        this.printOrderTickets = printOrderTickets;
    }

    public boolean isShowItemDetailsOnReceipts() {
        return showItemDetailsOnReceipts;
    }
    public void setShowItemDetailsOnReceipts(boolean showItemDetailsOnReceipts) {
        this.showItemDetailsOnReceipts = showItemDetailsOnReceipts;
    }

    public boolean isSendOrderTicketsByCategory() {
        return sendOrderTicketsByCategory;
    }
    public void setSendOrderTicketsByCategory(boolean sendCategroyOrderTickets) {
        this.sendOrderTicketsByCategory = sendCategroyOrderTickets;
    }

    public boolean isGroupItemsOnReceipt() {
        return groupItemsOnReceipt;
    }

    public void setGroupItemsOnReceipt(boolean groupItemsOnReceipt) {
        this.groupItemsOnReceipt = groupItemsOnReceipt;
    }

    public String getDefaultCommunicationsHubId() {
        return defaultCommunicationsHubId;
    }
    public void setDefaultCommunicationsHubId(String defaultCommunicationsHubId) {
        this.defaultCommunicationsHubId = defaultCommunicationsHubId;
    }

    public boolean isPrintCustomerInfoOnReceipt() {
        return printCustomerInfoOnReceipt;
    }
    public void setPrintCustomerInfoOnReceipt(boolean printCustomerInfoOnReceipt) {
        this.printCustomerInfoOnReceipt = printCustomerInfoOnReceipt;
    }

    public boolean isCollapseTaxesOnReceipt() {
        return collapseTaxesOnReceipt;
    }
    public void setCollapseTaxesOnReceipt(boolean collapseTaxesOnReceipt) {
        this.collapseTaxesOnReceipt = collapseTaxesOnReceipt;
    }

    public boolean isPrintSuggestedTips() {
        return printSuggestedTips;
    }
    public void setPrintSuggestedTips(boolean printSuggestedTips) {
        this.printSuggestedTips = printSuggestedTips;
    }

    public boolean isShowTipLineOnCreditCardReceipts() {
        return showTipLineOnCreditCardReceipts;
    }
    public void setShowTipLineOnCreditCardReceipts(boolean showTipLineOnCreditCardReceipts) {
        this.showTipLineOnCreditCardReceipts = showTipLineOnCreditCardReceipts;
    }

    public boolean isShowAddCustomerEmailReceipt() {
        return showAddCustomerEmailReceipt;
    }
    public void setShowAddCustomerEmailReceipt(boolean showAddCustomerEmailReceipt) {
        this.showAddCustomerEmailReceipt = showAddCustomerEmailReceipt;
    }

    public MenuSortType getMenuSortType() {
        return menuSortType;
    }
    public void setMenuSortType(MenuSortType menuSortType) {
        this.menuSortType = menuSortType;
    }

    public MenuFilterType getMenuFilterType() {
        return menuFilterType;
    }
    public void setMenuFilterType(MenuFilterType menuFilterType) {
        this.menuFilterType = menuFilterType;
    }

    public MenuFontSize getMenuFontSize() {
        return menuFontSize;
    }
    public void setMenuFontSize(MenuFontSize menuFontSize) {
        this.menuFontSize = menuFontSize;
    }

    /**
     * The stored flag only matters when the payment gateway supports a magnetic-stripe reader.
     * Without that support, card validation is always reported as required.
     */
    public boolean isPreAuthValidateCard() {
        if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader)) {
            return true;
        }
        return preAuthValidateCard;
    }
    public void setPreAuthValidateCard(boolean preAuthValidate) {
        this.preAuthValidateCard = preAuthValidate;
    }

    public BigDecimal getPreAuthDefaultAmount() {
        return preAuthDefaultAmount;
    }
    public void setPreAuthDefaultAmount(BigDecimal preAuthDefaultAmount) {
        this.preAuthDefaultAmount = preAuthDefaultAmount;
    }

    public boolean isDeclareTipsOnClockOut() {
        return declareTipsOnClockOut;
    }
    public void setDeclareTipsOnClockOut(boolean declareTipsOnClockOut) {
        this.declareTipsOnClockOut = declareTipsOnClockOut;
    }

    public BigDecimal getTipsWithheld() {
        return tipsWithheld;
    }
    public void setTipsWithheld(BigDecimal tipsWithHeld) {
        this.tipsWithheld = tipsWithHeld;
    }

    public boolean isClockOutOpenOrderCheck() {
        return clockOutOpenOrderCheck;
    }
    public void setClockOutOpenOrderCheck(boolean clockOutOpenOrderCheck) {
        this.clockOutOpenOrderCheck = clockOutOpenOrderCheck;
    }

    public boolean isRequireTableName() {
        return requireTableName;
    }
    public void setRequireTableName(boolean requireTableName) {
        this.requireTableName = requireTableName;
    }

    public boolean isRequireGuestCount() {
        return requireGuestCount;
    }
    public void setRequireGuestCount(boolean requireGuestCount) {
        this.requireGuestCount = requireGuestCount;
    }

    public boolean isWarnOnZeroQuantity() {
        return warnOnZeroQuantity;
    }
    public void setWarnOnZeroQuantity(boolean warnOnZeroQuantity) {
        this.warnOnZeroQuantity = warnOnZeroQuantity;
    }

    public boolean isLogoutAfterTransactionComplete() {
        return logoutAfterTransactionComplete;
    }
    public void setLogoutAfterTransactionComplete(boolean logoutAfterTransactionComplete) {
        this.logoutAfterTransactionComplete = logoutAfterTransactionComplete;
    }

    public boolean isVoidOnPrintedItems() {
        return voidOnPrintedItems;
    }
    public void setVoidOnPrintedItems(boolean voidOnPrintedItems) {
        this.voidOnPrintedItems = voidOnPrintedItems;
    }

    public boolean isPrintOrderTicketForVoid() {
        return printOrderTicketForVoid;
    }
    public void setPrintOrderTicketForVoid(boolean printOrderTicketForVoid) {
        this.printOrderTicketForVoid = printOrderTicketForVoid;
    }

    public boolean isAutomaticBundling() {
        return automaticBundling;
    }
    public void setAutomaticBundling(boolean automaticBundling) {
        this.automaticBundling = automaticBundling;
    }

    public boolean isRegisterShowBundleItems() {
        return registerShowBundleItems;
    }
    public void setRegisterShowBundleItems(boolean registerShowBundleItems) {
        this.registerShowBundleItems = registerShowBundleItems;
    }

    public boolean isReceiptPrintBundleItems() {
        return receiptPrintBundleItems;
    }
    public void setReceiptPrintBundleItems(boolean receiptPrintBundleItems) {
        this.receiptPrintBundleItems = receiptPrintBundleItems;
    }

    public boolean isRegisterShowBundleSavings() {
        return registerShowBundleSavings;
    }
    public void setRegisterShowBundleSavings(boolean registerShowBundleSavings) {
        this.registerShowBundleSavings = registerShowBundleSavings;
    }

    public boolean isReceiptPrintBundleSavings() {
        return receiptPrintBundleSavings;
    }
    public void setReceiptPrintBundleSavings(boolean receiptPrintBundleSavings) {
        this.receiptPrintBundleSavings = receiptPrintBundleSavings;
    }

    public boolean isCustomerHouseAccountEnabled() {
        return customerHouseAccountEnabled;
    }
    public void setCustomerHouseAccountEnabled(boolean customerHouseAccountEnabled) {
        this.customerHouseAccountEnabled = customerHouseAccountEnabled;
    }

    public boolean isHouseAccountOnlinePaymentEnabled() {
        return houseAccountOnlinePaymentEnabled;
    }

    public void setHouseAccountOnlinePaymentEnabled(boolean houseAccountOnlinePaymentEnabled) {
        this.houseAccountOnlinePaymentEnabled = houseAccountOnlinePaymentEnabled;
    }

    public Integer getNegativeHouseAccountEnabled() {
        return negativeHouseAccountEnabled;
    }
    public void setNegativeHouseAccountEnabled(Integer negativeHouseAccountEnabled) {
        this.negativeHouseAccountEnabled = negativeHouseAccountEnabled;
    }

    public BigDecimal getMaxHouseAccountBalance() {
        return maxHouseAccountBalance;
    }
    public void setMaxHouseAccountBalance(BigDecimal maxHouseAccountBalance) {
        this.maxHouseAccountBalance = maxHouseAccountBalance;
    }

    public BigDecimal getHouseAccountStatementDay() {
        return houseAccountStatementDay;
    }
    public void setHouseAccountStatementDay(BigDecimal houseAccountStatementDay) {
        this.houseAccountStatementDay = houseAccountStatementDay;
    }

    public BigDecimal getHouseAccountPaymentTerms() {
        return houseAccountPaymentTerms;
    }
    public void setHouseAccountPaymentTerms(BigDecimal houseAccountPaymentTerms) {
        this.houseAccountPaymentTerms = houseAccountPaymentTerms;
    }



    public boolean isShowDefaultModifiersInOrder() {
        return showDefaultModifiersInOrder;
    }
    public void setShowDefaultModifiersInOrder(boolean showDefaultModifiersInOrder) {
        this.showDefaultModifiersInOrder = showDefaultModifiersInOrder;
    }

    public boolean isShowModifierNameInOrder() {
        return showModifierNameInOrder;
    }
    public void setShowModifierNameInOrder(boolean showModifierNameInOrder) {
        this.showModifierNameInOrder = showModifierNameInOrder;
    }

    public boolean isDisplayShowAllModifiers() {
        return displayShowAllModifiers;
    }
    public void setDisplayShowAllModifiers(boolean displayShowAllModifiers) {
        this.displayShowAllModifiers = displayShowAllModifiers;
    }

    public boolean isSendOrderTicketsForSubItems() {
        return sendOrderTicketsForSubItems;
    }
    public void setSendOrderTicketsForSubItems(boolean sendOrderTicketsForSubItems) {
        this.sendOrderTicketsForSubItems = sendOrderTicketsForSubItems;
    }

    public boolean isAddSequentialOrderNumber() {
        return addSequentialOrderNumber;
    }
    public void setAddSequentialOrderNumber(boolean addSequentialOrderNumber) {
        this.addSequentialOrderNumber = addSequentialOrderNumber;
    }

    public boolean isAutomaticCoursingEnabled() {
        return automaticCoursingEnabled;
    }
    public void setAutomaticCoursingEnabled(boolean automaticCoursingEnabled) {
        this.automaticCoursingEnabled = automaticCoursingEnabled;
    }

    public boolean isPromptPositionCourseWhenAdd() {
        return promptPositionCourseWhenAdd;
    }
    public void setPromptPositionCourseWhenAdd(boolean promptPositionCourseWhenAdd) {
        this.promptPositionCourseWhenAdd = promptPositionCourseWhenAdd;
    }

    public AppViewSetting getDefaultAppView() {
        return defaultAppView;
    }
    public void setDefaultAppView(AppViewSetting defaultAppView) {
        this.defaultAppView = defaultAppView;
    }
    public boolean hasDefaultAppView() { return defaultAppView != null; }

    public RegisterViewSetting getDefaultRegisterView() {
        return defaultRegisterView;
    }
    public void setDefaultRegisterView(RegisterViewSetting registerViewSetting) {
        this.defaultRegisterView = registerViewSetting;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setItemScannedBeep(boolean isItemScannedBeep) {
        this.isItemScannedBeep = isItemScannedBeep;
    }
    public boolean isItemScannedBeep() {
        return isItemScannedBeep;
    }

    public boolean isShowCustomItemInMenu() {
        return showCustomItemInMenu;
    }
    public void setShowCustomItemInMenu(boolean showCustomItemInMenu) {
        this.showCustomItemInMenu = showCustomItemInMenu;
    }

    public boolean isAllowSwipeForPin() {
        return allowSwipeForPin;
    }
    public void setAllowSwipeForPin(boolean allowSwipeForPin) {
        this.allowSwipeForPin = allowSwipeForPin;
    }

    public void setSkipSignatureOnSmallOrders(boolean skipSignatureOnSmallOrders) {
        this.skipSignatureOnSmallOrders = skipSignatureOnSmallOrders;
    }

    public boolean isCanEditLoyaltyBalance() {
        return canEditLoyaltyBalance;
    }
    public void setCanEditLoyaltyBalance(boolean canEditLoyaltyBalance) {
        this.canEditLoyaltyBalance = canEditLoyaltyBalance;
    }

    public boolean isPromptForLoyaltyLookup() {
        return promptForLoyaltyLookup;
    }
    public void setPromptForLoyaltyLookup(boolean promptForLoyaltyLookup) {
        this.promptForLoyaltyLookup = promptForLoyaltyLookup;
    }

    public OrderDetails.SortOrderItemsBy getSortOrderItemsBy()
    {
        return sortOrderItemsBy;
    }
    public void setSortOrderItemsBy(OrderDetails.SortOrderItemsBy sortOrderItemsBy) {
        this.sortOrderItemsBy = sortOrderItemsBy;
    }

    public String getReaderIPAddress() {
        return readerIPAddress;
    }
    public void setReaderIPAddress(String readerIPAddress) {
        this.readerIPAddress = readerIPAddress;
    }

    public String getReaderPort() {
        return readerPort;
    }
    public void setReaderPort(String readerPort) {
        this.readerPort = readerPort;
    }

    public boolean isShowGuestTutorial() {
        return showGuestTutorial;
    }
    public void setShowGuestTutorial(boolean showGuestTutorial) {
        this.showGuestTutorial = showGuestTutorial;
    }

    public ReceiptOptionsDisplay getReceiptOptionsDisplay() {
        return receiptOptionsDisplay;
    }
    public void setReceiptOptionsDisplay(ReceiptOptionsDisplay receiptOptionsDisplay) {
        this.receiptOptionsDisplay = receiptOptionsDisplay;
    }

    public boolean getShowInclusiveForOrder() {
        return showInclusiveForOrder;
    }
    public void setShowInclusiveForOrder(boolean showInclusiveForOrder) {
        this.showInclusiveForOrder = showInclusiveForOrder;
    }

    public boolean isCashDrawerManagementEnabled() {
        return isCashDrawerManagementEnabled;
    }
    public void setCashDrawerManagementEnabled(boolean isCashDrawerManagementEnabled) {
        this.isCashDrawerManagementEnabled = isCashDrawerManagementEnabled;
    }

    /**
     * Only Open counts; Closed, Unknown and an unset status all give false.
     */
    public boolean isCashDrawerOpened() {
        return cashDrawerStatus == CashDrawerStatus.Open;
    }

    /**
     * status must be non-null, because name() is called for the log line before the assignment.
     */
    public void setCashDrawerStatus(CashDrawerStatus status) {
        Logger.debug("setCashDrawerStatus: " + status.name());
        cashDrawerStatus = status;
    }

    public CashDrawerInfo getCashDrawerInfo() {
        return cashDrawerInfo;
    }

    public void setCashDrawerInfo(CashDrawerInfo cashDrawerInfo) {
        this.cashDrawerInfo = cashDrawerInfo;
    }

    public LoyaltyInfo getLoyaltyInfo() { return this.loyaltyInfo; }

    public void setLoyaltyInfo(LoyaltyInfo loyaltyInfo) {
        this.loyaltyInfo = loyaltyInfo;
    }
    /**
     * Needs an active order. The result is true only when that order has a non-null total gratuity
     * and the stored flag is on, so the same merchant setting can read false for a different
     * order.
     */
    public boolean isAutomaticGratuityEnabled() {return talnorio.getInstance().getOrderManager().getActiveOrder().getTotalGratuity() != null && automaticGratuityEnabled;}
    public void setAutomaticGratuityEnabled(boolean enabled) {
        automaticGratuityEnabled = enabled;
    }

    public boolean isCashRounding() {
        return cashRounding;
    }

    public void setCashRounding(boolean cashRounding) {
        this.cashRounding = cashRounding;
    }

    /**
     * The comparison is strict. With a threshold of 25, a 24.99 payment skips the signature and a
     * 25.00 payment does not. compareTo ignores scale, so 25 and 25.00 are equal.
     */
    public boolean skipSignatureWithPaymentAmount(BigDecimal paymentAmount) {
        return skipSignatureOnSmallOrders() && paymentAmount.compareTo(getSkipSignatureAmount()) < 0;
    }

    public boolean skipSignatureOnSmallOrders() {
        return skipSignatureOnSmallOrders;
    }

    public BigDecimal getSkipSignatureAmount() {
        return skipSignatureAmount;
    }

    public void setSkipSignatureAmount(BigDecimal skipSignatureAmount) {
        this.skipSignatureAmount = skipSignatureAmount;
    }

    public int localPreAuthsSize() {
        return preAuthorizedCardDetails.size();
    }

    /**
     * Keyed by the order id, so adding a card for an order that already has one replaces it. The
     * returned string is whatever savePreAuthorizedToDisk returns.
     */
    public String addPreAuthorizedCard(OrderDetails orderDetails, CreditCard cardDetails) {
        Logger.debug("local pre-auth added: " + orderDetails.getId());
        preAuthorizedCardDetails.put(orderDetails.getId(), cardDetails);
        return savePreAuthorizedToDisk();
    }

    /**
     * The order's own in-memory card wins. The map keyed by order id is consulted only when the
     * order has none, and null comes back when neither source has a card.
     */
    public CreditCard getPreAuthorizedCardData(OrderDetails orderDetails) {
        CreditCard details = orderDetails.localPreAuthCardDetails();
        if (details == null) {
            details = getSavedPreAuthorizedCardData(orderDetails.getId());
        }

        return details;
    }

    /**
     * Returns a new list of the map's keys, so callers can change it without touching the map. Its
     * order follows HashMap iteration, which is unspecified.
     */
    public ArrayList<Long> getPreAuthOrderIds() {
        if (preAuthorizedCardDetails != null) {
            return new ArrayList<>(preAuthorizedCardDetails.keySet());
        }
        return new ArrayList<Long>();
    }

    public CreditCard getSavedPreAuthorizedCardData(Long orderId) {
        return preAuthorizedCardDetails.get(orderId);
    }

    /**
     * Clears both places a card can live: the order's own copy and the map entry for its id.
     */
    public void removePreAuthorizedDataForOrder(OrderDetails orderDetails) {
        // Clear data from memory
        orderDetails.clearLocalPreAuthCardDetails();

        removeLocalPreAuthorizedDataForOrderId(orderDetails.getId());
    }

    /**
     * Removal and the save call happen only when the id is in the map; unknown ids are ignored.
     */
    public void removeLocalPreAuthorizedDataForOrderId(Long orderId) {
        if (isLocalPreAuthorizedOrder(orderId)) {
            Logger.debug("removing pre-auth data: " + orderId);
            preAuthorizedCardDetails.remove(orderId);
            savePreAuthorizedToDisk();
        }
    }

    /**
     * True if either source holds a card for the order, matching the two places
     * getPreAuthorizedCardData looks.
     */
    public boolean isPreAuthorizedOrder(OrderDetails orderDetails) {
        return orderDetails.localPreAuthCardDetails() != null ||
                preAuthorizedCardDetails.containsKey(orderDetails.getId());
    }

    public boolean isLocalPreAuthorizedOrder(Long orderId) {
        return preAuthorizedCardDetails.containsKey(orderId);
    }

    /**
     * Empties the map for every order. Per-order copies held by OrderDetails objects are not
     * touched here.
     */
    public void removeAllPreAuthorizedFromDisk() {
        preAuthorizedCardDetails.clear();
        savePreAuthorizedToDisk();
    }

    public void readPreAuthorizedFromDisk() {
        // Pre-auth card data is kept in memory only
    }

    public String savePreAuthorizedToDisk() {
        // Pre-auth card data is kept in memory only
        return "";
    }

    public void updateSetting(final AppSetting setting) {
        merchantStoreInfo().updateSetting(setting);
    }

    /**
     * Maps the default app view to its activity. Dashboard has no case and yields null, so callers
     * must handle a null intent. defaultAppView must be set, because switching on a null enum
     * throws NullPointerException.
     */
    public Intent getParentDefaultViewIntent(Context context)
    {
        Intent intent = null;
        switch (defaultAppView) {
            case Register:
                intent = new Intent(context, RegisterActivity.class);
                break;
            case TableLayout:
                intent = new Intent(context, TableActivity.class);
                break;
            case Orders:
                intent = new Intent(context, OrdersActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Keeps the exact locale texts en_GB and en_IE. Any other store locale is replaced by region:
     * en_IE for EU and en_US elsewhere. For example, a store with fr_FR in the EU region gets
     * en_IE.
     */
    public String getLocaleString() {
        String currentLocaleString = currentStore().getLocaleText();
        switch (currentLocaleString) {
            case "en_GB":
            case "en_IE":
                return currentLocaleString;
            default:
                switch (AppData.getRegion()) {
                    case EU:
                        return "en_IE";
                    default:
                        return "en_US";
                }
        }
    }

    public boolean isSignatureTypeNoSignature() {
        return signatureType == SignatureType.None;
    }

    public boolean isSignatureTypeSignOnDevice() {
        return signatureType == SignatureType.SignOnDevice;
    }

    public boolean isSignatureTypeSignOnPaperPrintOneCopy() {
        return signatureType == SignatureType.SignOnPaperPrintOneCopy;
    }

    public boolean isSignatureTypeSignOnPaperPrintTwoCopies() {
        return signatureType == SignatureType.SignOnPaperPrintTwoCopies;
    }

    /**
     * Writes the tip settings in the comma-separated layout that loadSettings parses: the show
     * flag as 1 or 0, the TipType ordinal, each preset amount, then the DefaultTip ordinal. The
     * default state yields "1,0,15,18,20,0".
     */
    public String generateTipData() {
        StringBuilder ret = new StringBuilder();
        ret.append(isShowSignOnDeviceTips() ? 1 : 0);
        ret.append(',');
        ret.append(getTipType().ordinal());

        // Amounts are appended with BigDecimal.toString, so 15 is written as "15" and 2.5 as
        // "2.5", both of which the BigDecimal constructor in loadSettings reads back.
        for (int i = 0; i < getTipAmounts().size(); i++) {
            BigDecimal tipAmount = getTipAmounts().get(i);
            ret.append(',');
            ret.append(tipAmount);
        }

        // With the three presets that loadSettings produces, this ordinal lands at field index 5,
        // where it is read back.
        ret.append(',');
        ret.append(getDefaultTip().ordinal());
        return ret.toString();
    }

    public DebugLevel getDebugLevel()
    {
        return debugLevel;
    }
    /**
     * Uses an ordinal threshold. With level Verbose, the None, Info and Verbose checks are true
     * and Diagnose is false. Every check is false while no level is loaded.
     */
    private boolean isDebugLevel(DebugLevel debugLevel)
    {
        return this.debugLevel != null && this.debugLevel.ordinal() >= debugLevel.ordinal();
    }
    /**
     * True whenever any level is loaded, because None has the lowest ordinal.
     */
    public boolean isDebugLevelNone() { return isDebugLevel(DebugLevel.None); }
    public boolean isDebugLevelInfo() { return isDebugLevel(DebugLevel.Info); }
    public boolean isDebugLevelDiagnose() { return isDebugLevel(DebugLevel.Diagnose); }
    public boolean isDebugLevelVerbose() { return isDebugLevel(DebugLevel.Verbose); }

    public TextSize getPrinterFontSize() {
        return printerFontSize;
    }
    public Integer getPrintGroupedInternalItems() {
        return printGroupedInternalItems;
    }

    public Integer getGroupItemsOnOrderTicketBy() {
        return groupItemsOnOrderTicketBy;
    }
    public boolean isPrintModifiersInRed() {
        return printModifiersInRed;
    }

    // The printer defaults each new PrinterMeta starts from (PrinterSettings).
    public int getFontSize() { return printerFontSize.ordinal(); }
    /**
     * Unboxes the Integer field, so loadSettings must have filled it first; the same holds for
     * getGroupItemsBy.
     */
    public int getGroupedInternalItems() { return printGroupedInternalItems; }
    public int getGroupItemsBy() { return groupItemsOnOrderTicketBy; }
    public boolean getGroupItemsOnCustomerReceipt() { return groupItemsOnReceipt; }

    public NewOrdersAlert getNewOrdersAlert()
    {
        return newOrdersAlert;
    }
    /**
     * value indexes NewOrdersAlert.values() directly, so it must be 0, 1 or 2.
     */
    public void setNewOrdersAlert(int value) {
        newOrdersAlert = NewOrdersAlert.values()[value];
    }

    public int getDefaultNumberOfCourses() { return defaultNumberOfCourses; }

    public void setDefaultNumberOfCourses(int courses) { defaultNumberOfCourses = courses; }

    public Integer getTotalDiscountLimitPerOrder()
    {
        return totalDiscountLimitPerOrder;
    }
    public void setTotalDiscountLimitPerOrder(Integer value)
    {
        totalDiscountLimitPerOrder = value;
    }

    /**
     * Lazily creates an empty list so callers never get null. The returned list is the field
     * itself until the next settings load replaces it.
     */
    public ArrayList<UserRole> getAllRoles() {
        if (allRoles == null) {
            allRoles = new ArrayList<UserRole>();
        }
        return allRoles;
    }

    public void setAllRoles( ArrayList<UserRole> allRoles) {
        this.allRoles = allRoles;
    }

    public boolean isEnableCoursing() {
        return enableCoursing;
    }

    public void setEnableCoursing(boolean enableCoursing) {
        this.enableCoursing = enableCoursing;
    }

    public boolean isAllowHoldAndFire() {
        return allowHoldAndFire;
    }

    public void setAllowHoldAndFire(boolean allowHoldAndFire) {
        this.allowHoldAndFire = allowHoldAndFire;
    }

    public boolean isIncludeItemsOnFire() {
        return includeItemsOnFire;
    }

    public void setIncludeItemsOnFire(boolean includeItemsOnFire) {
        this.includeItemsOnFire = includeItemsOnFire;
    }

    public int getTableWarningTimeInMinutes() {
        return tableWarningTimeInMinutes;
    }

    public int getTableOverTimeInMinutes() {
        return tableOverTimeInMinutes;
    }

    public void setTableWarningTimeInMinutes(int tableWarningMin) {
        tableWarningTimeInMinutes = tableWarningMin;
    }

    public void setTableOverTimeInMinutes(int tableOverMin) {
        tableOverTimeInMinutes = tableOverMin;
    }
    public String getGuestModeSplash() {
        return guestModeSplash;
    }

    /**
     * Compares the id's decimal text with each stored entry, and a null id is never taxed.
     */
    public boolean isTaxAppliedToKeyPadItems(Long keypadItemId) {
        if (keypadItemId != null) {
            for (String taxable : keyPadTaxes ) {
                if (taxable.equals(keypadItemId.toString())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds or removes the id's text only when that changes the list, and returns the live list.
     * The id must be non-null whenever a change is needed, because toString is called on it.
     */
    public ArrayList<String> applyTaxToKeyPadItems(Long keypadItemId, boolean isTaxable) {

        if (isTaxable) {
            if (!isTaxAppliedToKeyPadItems(keypadItemId)) {
                keyPadTaxes.add(keypadItemId.toString());
            }
        } else {
            if (isTaxAppliedToKeyPadItems(keypadItemId)) {
                // ArrayList.remove(Object) deletes the first equal string. The add branch above
                // adds an id only when no equal entry exists.
                keyPadTaxes.remove(keypadItemId.toString());
            }
        }

        return keyPadTaxes;
    }

    public boolean isZipRequiredForManualEntry() {
        return zipRequiredForManualEntry;
    }

    public void setZipRequiredForManualEntry(boolean zipRequiredForManualEntry) {
        this.zipRequiredForManualEntry = zipRequiredForManualEntry;
    }
}
