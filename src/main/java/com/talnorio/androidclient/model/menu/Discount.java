/*
 * Models a menu discount whose exposed fields Gson fills from JSON, and decides when and where it
 * applies. A new instance starts as a percent discount valid on every day, and getCopy builds a
 * fresh Discount that pasteTo then fills. Schedule values live in a lazily created
 * RedemptionSchedule, which the time and day accessors delegate to. isActiveWithDate combines the
 * day list, the hour range and any midnight crossing to decide whether a moment falls inside the
 * schedule. Several getters store a default into a null field on first read, so reading can change
 * this object's state.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

import unnamed.CurrencyFormatter;
import unnamed.DateFormats;

public class Discount extends MenuItem {

    /**
     * The ordinals double as bit values in applyToChannel, with InStore as 1 and Online as 2, so
     * reordering or inserting constants changes how stored channel masks are read.
     */
    public enum DiscountChannel {
        None, InStore, Online
    }

    /**
     * These are the bounds isAllDay compares against; they are matched as exact strings, so a
     * value such as "00:00" does not count as the start of day.
     */
    public final static String START_TIME_OF_DAY = "00:00:00";
    public final static String END_TIME_OF_DAY = "23:59:59";

    /**
     * These are the type codes held in discountType; getTypeName and parseTypeToStringResource map
     * each code to a display label, and isBogo checks the two BOGO codes.
     */
    public final static String DISCOUNT_TYPE_PERCENT = "P";
    public final static String DISCOUNT_TYPE_CASH = "C";
    public final static String DISCOUNT_TYPE_FIXED_PRICE = "F";
    public final static String DISCOUNT_TYPE_FIXED_ITEM = "I";
    public final static String DISCOUNT_TYPE_BOGO_C = "BC";
    public final static String DISCOUNT_TYPE_BOGO_P = "BP";

    /**
     * These are the values for discountCategory; getDiscountCategory falls back to the regular one
     * when none is set.
     */
    public final static String DISCOUNT_CATEGORY_REGULAR = "Discount";
    public final static String DISCOUNT_CATEGORY_LOYALTY_DISCOUNT = "LoyaltyDiscount";
    public final static String DISCOUNT_CATEGORY_OTHER_LOYALTY = "OtherLoyaltyDiscount";
    public final static String DISCOUNT_CATEGORY_CAMPAIGN = "CampaignDiscount";

    /**
     * Each category or tag setting's type is matched against these values to split the lists into
     * purchase and redemption parts.
     */
    public final static String DISCOUNT_PURCHASE_SETTING = "PurchaseSetting";
    public final static String DISCOUNT_REDEMPTION_SETTING = "RedemptionSetting";

    @Expose
    @SerializedName("isDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("discountPosition")
    private Long discountPosition;

    @Expose
    @SerializedName("discountName")
    private String discountName;

    @Expose
    @SerializedName("discountCode")
    private String discountCode;

    @Expose
    @SerializedName("discountType")
    private String discountType;

    @Expose
    @SerializedName("discountCategory")
    private String discountCategory;

    @Expose
    @SerializedName("redemptionValue")
    private BigDecimal redemptionValue;

    /**
     * These Integer flags are returned raw by their getters; only isAutomatic and the bundle
     * constituent flag are turned into booleans, where any value above zero means set.
     */
    @Expose
    @SerializedName("isVariable")
    private Integer isVariable;

    @Expose
    @SerializedName("isActive")
    private Integer isActive;

    @Expose
    @SerializedName("isCombinable")
    private Integer isCombinable;

    @Expose
    @SerializedName("isAutomatic")
    private Integer isAutomatic;

    @Expose
    @SerializedName("minSpend")
    private BigDecimal minSpend;

    @Expose
    @SerializedName("maxRedemptionQuantity")
    private BigDecimal maxRedemptionQuantity;

    @Expose
    @SerializedName("maxRedemptionAmt")
    private BigDecimal maxRedemptionAmt;

    @Expose
    @SerializedName("redemptionAllCategory")
    private Integer redemptionAllCategory;

    @Expose
    @SerializedName("purchaseAllCategory")
    private Integer purchaseAllCategory;

    @Expose
    @SerializedName("redemptionAllTags")
    private Integer redemptionAllTags;

    @Expose
    @SerializedName("purchaseAllTags")
    private Integer purchaseAllTags;

    /**
     * Stored under the JSON key categoryDiscountSettings, this list mixes purchase and redemption
     * entries, which are told apart by their setting type.
     */
    @Expose
    @SerializedName("categoryDiscountSettings")
    private ArrayList<DiscountCategorySetting> categorySettings;

    @Expose
    @SerializedName("tagSettings")
    private ArrayList<DiscountTagSetting> tagSettings;

    /**
     * Created on first use by getRedemptionSchedule, and the start, end, hour and day accessors
     * all read and write through it.
     */
    @Expose
    @SerializedName("redemptionSchedule")
    private RedemptionSchedule redemptionSchedule;

    @Expose
    @SerializedName("purchaseQty")
    private Long purchaseQty;

    @Expose
    @SerializedName("redemptionQty")
    private Long redemptionQty;

    @Expose
    @SerializedName("requireAdminApproval")
    private Integer requireAdminApproval;

    @Expose
    @SerializedName("maxAllowedPerOrder")
    private Long maxAllowedPerOrder;

    @Expose
    @SerializedName("applyOnlyOnBundleConstituent")
    private Integer applyToBundleConstituentOnly;

    /**
     * This is a bit mask of DiscountChannel ordinals, serialized as applyOnChannel; null or 0 is
     * read as in-store only.
     */
    @Expose
    @SerializedName("applyOnChannel")
    private Integer applyToChannel;

    @Expose
    @SerializedName("sequence")
    private Long sequence;

    /**
     * Sets defaults through the inherited id, categoryId and color fields, then sets a percent
     * type, a variable value and one redemption unit. The seven-day list goes through
     * setDayOfWeek, which also creates the redemption schedule.
     */
    public Discount() {
        id = 0L;
        categoryId = -1L;
        color = "Blue";

        discountType = DISCOUNT_TYPE_PERCENT;
        isVariable = 1;
        isAutomatic = 0;
        redemptionQty = 1L;
        requireAdminApproval = 0;
        redemptionAllCategory = 0;
        redemptionAllTags = 0;
        maxAllowedPerOrder = 0L;

        setDayOfWeek("1,2,3,4,5,6,7");
    }

    /**
     * The constructor's defaults on the fresh instance are then overwritten by pasteTo.
     */
    public Discount getCopy() {
        Discount result = new Discount();
        pasteTo(result);
        return result;
    }

    /**
     * Runs the parent copy first, then copies the discount fields. Values read through lazy
     * getters such as getDiscountCode and getCategorySettings also store those defaults on this
     * source object. The category and tag lists are passed as the same objects, so the copy and
     * the source share them, while schedule values are written into the copy's own
     * RedemptionSchedule.
     */
    @Override
    public void pasteTo(MenuItem newItem) {
        super.pasteTo(newItem);
        Discount newDiscount = ((Discount) newItem);

        newDiscount.setDiscountCode(getDiscountCode());
        newDiscount.setDiscountType(getDiscountType());
        newDiscount.setDiscountCategory(getDiscountCategory());
        newDiscount.setRedemptionValue(getRedemptionValue());
        // isVariable() returns an Integer, so the Integer overload of setIsVariable is chosen and
        // a null value is copied as null.
        newDiscount.setIsVariable(isVariable());
        newDiscount.setIsActive(isActive());
        newDiscount.setIsCombinable(isCombinable());
        newDiscount.setIsAutomatic(isAutomatic());

        newDiscount.setRedemptionAllCategory(getRedemptionAllCategory());
        newDiscount.setPurchaseAllCategory(getPurchaseAllCategory());
        newDiscount.setRedemptionAllTags(getRedemptionAllTags());
        newDiscount.setPurchaseAllTags(getPurchaseAllTags());

        newDiscount.setMinSpend( getMinSpend() );
        newDiscount.setMaxRedemptionQuantity( getMaxRedemptionQuantity() );
        newDiscount.setMaxRedemptionAmt( getMaxRedemptionAmt() );
        newDiscount.setDiscountPosition(getDiscountPosition());

        newDiscount.setStartTime(getStartTime());
        newDiscount.setEndTime(getEndTime());
        newDiscount.setDayOfWeek(getDayOfWeek());
        newDiscount.setStartHour(getStartHour());
        newDiscount.setEndHour(getEndHour());

        newDiscount.setPurchaseQty(getPurchaseQty());
        newDiscount.setRedemptionQty(getRedemptionQty());
        newDiscount.setRequireAdminApproval(getRequireAdminApproval());
        newDiscount.setMaxAllowedPerOrder(getMaxAllowedPerOrder());

        newDiscount.setCategorySettings( getCategorySettings() );
        newDiscount.setTagSettings( getTagSettings() );
        newDiscount.setApplyToBundleConstituentOnly(getApplyToBundleConstituentOnly());
        newDiscount.setApplyToChannel( getApplyToChannel() );
    }

    @Override
    public Type getType() {
        return Type.Discount;
    }

    /**
     * Creates and keeps an empty list on first read so callers can add to it directly; later reads
     * return that same list.
     */
    public ArrayList<DiscountCategorySetting> getCategorySettings() {
        if (categorySettings == null) categorySettings = new ArrayList<>();
        return categorySettings;
    }

    public void setCategorySettings(ArrayList<DiscountCategorySetting> categorySettings) {
        this.categorySettings = categorySettings;
    }

    /**
     * Returns a new list holding only the entries whose setting type is PurchaseSetting. Adding to
     * or removing from the result leaves the stored list unchanged, though the entries themselves
     * are shared.
     */
    public ArrayList<DiscountCategorySetting> getCategoryPurchaseSettings() {
        return new ArrayList<>(CollectionUtils.select(getCategorySettings(), model -> model.getSettingType().equals(DISCOUNT_PURCHASE_SETTING)));
    }

    /**
     * Applies the same filter as the purchase variant, keeping RedemptionSetting entries.
     */
    public ArrayList<DiscountCategorySetting> getCategoryRedemptionSettings() {
        return new ArrayList<>(CollectionUtils.select(getCategorySettings(), model -> model.getSettingType().equals(DISCOUNT_REDEMPTION_SETTING)));
    }

    public ArrayList<DiscountTagSetting> getTagSettings() {
        if (tagSettings == null) tagSettings = new ArrayList<>();
        return tagSettings;
    }

    public void setTagSettings(ArrayList<DiscountTagSetting> tagSettings) {
        this.tagSettings = tagSettings;
    }

    /**
     * Filters the tag settings the same way as the category variants, by PurchaseSetting here and
     * by RedemptionSetting below.
     */
    public ArrayList<DiscountTagSetting> getTagPurchaseSettings() {
        return new ArrayList<>(CollectionUtils.select(getTagSettings(), model -> model.getSettingType().equals(DISCOUNT_PURCHASE_SETTING)));
    }

    public ArrayList<DiscountTagSetting> getTagRedemptionSettings() {
        return new ArrayList<>(CollectionUtils.select(getTagSettings(), model -> model.getSettingType().equals(DISCOUNT_REDEMPTION_SETTING)));
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    /**
     * The inherited name accessors read and write discountName, so code working on a MenuItem sees
     * the discount's own name.
     */
    @Override
    public String getName() {
        return getDiscountName();
    }

    @Override
    public void setName(String name) {
        setDiscountName(name);
    }

    /**
     * A null code is replaced by an empty string and stored. equals reads the raw field, so a
     * discount whose code was never read here still holds null there.
     */
    public String getDiscountCode() {
        if (discountCode == null) discountCode = "";
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * A null category is read as the regular category and stored.
     */
    public String getDiscountCategory() {
        if (discountCategory == null) discountCategory = DISCOUNT_CATEGORY_REGULAR;
        return discountCategory;
    }

    public void setDiscountCategory(String discountCategory) {
        this.discountCategory = discountCategory;
    }

    public BigDecimal getRedemptionValue() {
        return redemptionValue;
    }

    public void setRedemptionValue(BigDecimal redemptionValue) {
        this.redemptionValue = redemptionValue;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Integer isVariable() {
        return isVariable;
    }

    /**
     * Converts true to 1 and false to 0 for the Integer field.
     */
    public void setIsVariable(boolean isVariable) {
        setIsVariable(isVariable ? 1 : 0);
    }
    public void setIsVariable(Integer isVariable) {
        this.isVariable = isVariable;
    }

    public Integer isActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public Integer isCombinable() {
        return isCombinable;
    }

    public void setIsCombinable(Integer isCombinable) {
        this.isCombinable = isCombinable;
    }

    /**
     * Null and 0 both read as false, and any positive value reads as true.
     */
    public boolean isAutomatic() {
        return isAutomatic != null && isAutomatic > 0;
    }

    public void setIsAutomatic(boolean isAutomatic) {
        this.isAutomatic = isAutomatic ? 1 : 0;
    }

    public BigDecimal getMinSpend() {
        return minSpend;
    }

    public void setMinSpend(BigDecimal minSpend) {
        this.minSpend = minSpend;
    }

    public BigDecimal getMaxRedemptionQuantity() {
        return maxRedemptionQuantity;
    }

    public void setMaxRedemptionQuantity( BigDecimal maxRedemptionQuantity ) {
        this.maxRedemptionQuantity = maxRedemptionQuantity;
    }

    public BigDecimal getMaxRedemptionAmt() {
        return maxRedemptionAmt;
    }

    public void setMaxRedemptionAmt( BigDecimal maxRedemptionAmt ) {
        this.maxRedemptionAmt = maxRedemptionAmt;
    }

    public Integer getRedemptionAllCategory() {
        return redemptionAllCategory;
    }

    public void setRedemptionAllCategory(Integer redemptionAllCategory) {
        this.redemptionAllCategory = redemptionAllCategory;
    }

    public Integer getPurchaseAllCategory() {
        return purchaseAllCategory;
    }

    public void setPurchaseAllCategory(Integer purchaseAllCategory) {
        this.purchaseAllCategory = purchaseAllCategory;
    }

    public Integer getRedemptionAllTags() {
        return redemptionAllTags;
    }

    public void setRedemptionAllTags(Integer redemptionAllTags) {
        this.redemptionAllTags = redemptionAllTags;
    }

    public Integer getPurchaseAllTags() {
        return purchaseAllTags;
    }

    public void setPurchaseAllTags(Integer purchaseAllTags) {
        this.purchaseAllTags = purchaseAllTags;
    }


    public Long getDiscountPosition() {
        return discountPosition;
    }

    public void setDiscountPosition(Long discountPosition) {
        this.discountPosition = discountPosition;
    }

    /**
     * Creates the schedule lazily so the delegating accessors below always have one to work on.
     */
    public RedemptionSchedule getRedemptionSchedule() {
        if (redemptionSchedule == null) redemptionSchedule = new RedemptionSchedule();
        return redemptionSchedule;
    }

    public void setRedemptionSchedule(RedemptionSchedule redemptionSchedule) {
        this.redemptionSchedule = redemptionSchedule;
    }

    public String getStartTime() {
        return getRedemptionSchedule().getStartTime();
    }

    public void setStartTime(String startTime) {
        getRedemptionSchedule().setStartTime(startTime);
    }

    public String getEndTime() {
        return getRedemptionSchedule().getEndTime();
    }

    public void setEndTime(String endTime) {
        getRedemptionSchedule().setEndTime(endTime);
    }

    public String getStartHour() {
        return getRedemptionSchedule().getStartHour();
    }

    public void setStartHour(String startHour) {
        getRedemptionSchedule().setStartHour( startHour );
    }

    public String getEndHour() {
        return getRedemptionSchedule().getEndHour();
    }

    public void setEndHour(String endHour) {
        getRedemptionSchedule().setEndHour( endHour );
    }

    public String getDayOfWeek() {
        return getRedemptionSchedule().getDayOfWeek();
    }

    public void setDayOfWeek(String dayOfWeek) {
        getRedemptionSchedule().setDayOfWeek( dayOfWeek );
    }

    /*
    The time range “2:00 pm - 2:00 am” would be applied as Monday [2pm to 12am], Tuesday [12am to 2am]
     */
    public boolean isAcrossMidnight() {
        // Both hours must parse, and the start must be strictly later than the end. For example,
        // 14:00:00 to 02:00:00 is across midnight, while equal hours, a missing hour or one that
        // parses to null all give false.
        if (getStartHour() != null && getEndHour() != null) {
            Date startHour = DateFormats.parseTime24(getStartHour());
            Date endHour = DateFormats.parseTime24(getEndHour());

            if (startHour != null && endHour != null && startHour.after(endHour)) {
                return true;
            }
        }

        return false;
    }

    public boolean isAllDay() {
        return  (getStartHour().equals(START_TIME_OF_DAY) && getEndHour().equals(END_TIME_OF_DAY));
    }

    /**
     * Days are numbered Monday 1 to Sunday 7 before the day list is checked. An across-midnight
     * range is tested on time of day alone and credited to the day it started, while a normal
     * range is tested against timestamps on the given date. A null time gives false.
     */
    public boolean isActiveWithDate(Date time) {
        boolean result = false;

        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);

            // Sunday is 1, so minus with 1
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // After this step Monday is 1 and Saturday is 6, which leaves Sunday at 0.
            dayOfWeek--;

            // Sunday is stored as 7
            if (dayOfWeek == 0) dayOfWeek = 7;

            // The day list is checked with a substring test on this single digit, so "3" matches
            // "1,3,5".
            String dayOfWeekFmt = String.format(Locale.US, "%d", dayOfWeek);

            if (isAcrossMidnight()) {
                // a time before the start hour may belong to the previous day's range
                Date timeOnly = DateFormats.parseTime24(DateFormats.formatTime24(time));
                Date startHour = DateFormats.parseTime24(getStartHour());
                Date endHour = DateFormats.parseTime24(getEndHour());

                if (timeOnly != null && startHour != null && endHour != null) {
                    // Take the range 14:00:00 to 02:00:00. At 01:00 on Tuesday (day 2) the time is
                    // before the start and not after the end, so the day moves back to Monday (1).
                    // At 05:00 it falls in the gap and the method returns false, and at 15:00 it
                    // stays Tuesday.
                    if (timeOnly.before(startHour)) {
                        if (timeOnly.after(endHour)) {
                            // between end and start hour, outside the range
                            return false;
                        }

                        dayOfWeek--;
                        // Stepping back from Monday wraps to Sunday, 7.
                        if (dayOfWeek == 0) dayOfWeek = 7;
                        dayOfWeekFmt = String.format(Locale.US, "%d", dayOfWeek);
                    }

                    // If any of the three times failed to parse, this return is skipped and the
                    // method ends with false.
                    return getDayOfWeek().contains( dayOfWeekFmt );
                }
            } else {
                // easy case, one day
                if( getDayOfWeek().contains(dayOfWeekFmt) ) {
                    if (isAllDay()) {
                        return true;
                    } else {
                        // The start and end hours are joined to the date of the given time. They
                        // are parsed with this same formatter, which is switched to a full
                        // date-time pattern after formatting the date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", DateFormats.getLocale());
                        String ymd = sdf.format(time);
                        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                        Date startTime = DateFormats.parseDate(sdf, ymd + " " + getStartHour());
                        Date endTime = DateFormats.parseDate(sdf, ymd + " " + getEndHour());
                        // Both comparisons are strict, so a time exactly equal to either bound is
                        // outside. For 09:00:00 to 17:00:00, 12:30 on a listed day is inside and
                        // 17:00:00.000 is not.
                        if (startTime != null && endTime != null && time.after(startTime) && endTime.after(time)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    public Long getPurchaseQty() {
        // A null purchase quantity is read as 0 and stored.
        if (purchaseQty == null) purchaseQty = 0L;
        return purchaseQty;
    }

    public void setPurchaseQty(Long purchaseQty) {
        this.purchaseQty = purchaseQty;
    }

    public Long getRedemptionQty() {
        return redemptionQty;
    }

    public void setRedemptionQty(Long redemptionQty) {
        this.redemptionQty = redemptionQty;
    }

    public Integer getRequireAdminApproval() {
        return requireAdminApproval;
    }

    public void setRequireAdminApproval(Integer requireAdminApproval) {
        this.requireAdminApproval = requireAdminApproval;
    }

    public Long getMaxAllowedPerOrder() {
        return maxAllowedPerOrder;
    }

    public void setMaxAllowedPerOrder(Long maxAllowedPerOrder) {
        this.maxAllowedPerOrder = maxAllowedPerOrder;
    }

    public boolean getApplyToBundleConstituentOnly() {
        // Null and 0 both read as false.
        return applyToBundleConstituentOnly != null && applyToBundleConstituentOnly > 0;
    }

    public void setApplyToBundleConstituentOnly(boolean applyOnlyOnBundleConstituent) {
        applyToBundleConstituentOnly = applyOnlyOnBundleConstituent ? 1 : 0;
    }

    public Integer getApplyToChannel() {
        return applyToChannel;
    }

    public void setApplyToChannel(Integer applyOnChannel) {
        applyToChannel = applyOnChannel;
    }

    public String getApplyToChannelDisplay() {
        String channelNames = "";

        // Example masks: null, 0 or 1 give only the in-store label, 2 gives only online, and 3
        // gives both joined by a comma. The labels come from the app's string resources through
        // the application instance.
        if (applyToChannel == null || applyToChannel == 0 || (applyToChannel & DiscountChannel.InStore.ordinal() ) > 0) {
            channelNames += talnorio.getInstance().getString(R.string.InStore);
        }

        if (applyToChannel != null && (applyToChannel & DiscountChannel.Online.ordinal()) > 0) {
            if (channelNames.length() > 0) channelNames += ", ";
            channelNames += talnorio.getInstance().getString(R.string.Online);
        }

        return channelNames;
    }

    /**
     * Follows the same rule as the in-store label, where no mask at all means in-store.
     */
    public boolean canApplyToInStore() {
        return (applyToChannel == null || applyToChannel == 0 || (applyToChannel & DiscountChannel.InStore.ordinal()) > 0);
    }

    public boolean canApplyToOnline() {
        // This needs the Online bit (2) set; a null mask means in-store only, so it returns false.
        return (applyToChannel != null && (applyToChannel & DiscountChannel.Online.ordinal()) > 0);
    }

    public boolean isCampaignDiscount() {
        // Uses the defaulting getter, so a null category counts as regular rather than campaign.
        return getDiscountCategory().equals( Discount.DISCOUNT_CATEGORY_CAMPAIGN );
    }

    public boolean isBogo() {
        // Reads the raw field, which the constructor sets to the percent type.
        return discountType.equals( Discount.DISCOUNT_TYPE_BOGO_C ) || discountType.equals( DISCOUNT_TYPE_BOGO_P );
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    @Override
    public boolean equals(Object obj) {
        // Two discounts are equal when id, type, code and position match. Name, value and schedule
        // are ignored, and the raw code field is compared without the empty-string default.
        return (obj instanceof Discount) &&
                Objects.equals( ((Discount) obj).id, id) &&
                Objects.equals( ((Discount) obj).discountType, discountType) &&
                Objects.equals( ((Discount) obj).discountCode, discountCode) &&
                Objects.equals( ((Discount) obj).discountPosition, discountPosition);
    }

    public static String getTypeName(String type) {
        String res;

        // For cash and fixed-item types the currency symbol is passed into the label's format
        // arguments. Every other type, including unknown codes, goes through
        // parseTypeToStringResource.
        String symbol = CurrencyFormatter.getCurrencySymbol();

        switch (type) {
            case Discount.DISCOUNT_TYPE_CASH:
                res = talnorio.getInstance().getString(R.string.ED_CashOffOrder, symbol);
                break;
            case Discount.DISCOUNT_TYPE_FIXED_ITEM:
                res = talnorio.getInstance().getString(R.string.ED_FixedItem, symbol);
                break;
            default:
                res = talnorio.getInstance().getString( parseTypeToStringResource(type) );
                break;
        }

        return res;
    }

    private static int parseTypeToStringResource(String type) {
        // BC and BP share one label, and unknown codes fall to the Empty resource.
        switch (type) {
            case Discount.DISCOUNT_TYPE_FIXED_PRICE:
                return R.string.ED_FixedPrice;
            case Discount.DISCOUNT_TYPE_BOGO_C:
            case Discount.DISCOUNT_TYPE_BOGO_P:
                return R.string.ED_BuyXGetY;
            case Discount.DISCOUNT_TYPE_PERCENT:
                return R.string.ED_PercentOffOrder;
            case Discount.DISCOUNT_TYPE_CASH:
            case Discount.DISCOUNT_TYPE_FIXED_ITEM:
            default:
                return R.string.Empty;
        }
    }
}
