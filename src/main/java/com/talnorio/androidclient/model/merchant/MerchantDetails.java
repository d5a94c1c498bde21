/*
 * The merchant profile read from JSON: id, industry type code, stores, logo, locale, website and
 * terms-of-service status. The three isX checks and getServerMerchantType both read businessType
 * and compare it against the BUSINESS_TYPE constants. The raw tosAccepted string is parsed on
 * demand into the TOSAcceptedStatus enum.
 */
package com.talnorio.androidclient.model.merchant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.AppException;

public class MerchantDetails {

    /**
     * These are the industryTypeCode values the type checks match; the register type is the code
     * "Retail".
     */
    public static final String BUSINESS_TYPE_REGISTER = "Retail";
    public static final String BUSINESS_TYPE_QUICK_SERVE = "QuickServe";
    public static final String BUSINESS_TYPE_SERVICE = "Service";

    @Expose
    @SerializedName("merchantIdentification")
    private Long merchantId;

    @Expose
    @SerializedName("industryTypeCode")
    private String businessType;

    @Expose
    @SerializedName("stores")
    private ArrayList<Store> stores = null;
    @Expose
    @SerializedName("merchantLogo")
    private String merchantLogo;

    @Expose
    @SerializedName("locale")
    private String locale;

    @Expose
    @SerializedName("website")
    private String website;

    @Expose
    @SerializedName("tosAccepted")
    private String tosAccepted;

    public MerchantDetails() {
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getTosAccepted() {
        return tosAccepted;
    }

    public void setTosAccepted(String tosAccepted) {
        this.tosAccepted = tosAccepted;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * A missing list is replaced by an empty one and stored, so items a caller adds stay on this
     * object.
     */
    public ArrayList<Store> getStores() {
        if (stores == null) {
            stores = new ArrayList<>();
        }
        return stores;
    }

    public void setStores(ArrayList<Store> stores) {
        this.stores = stores;
    }

    /**
     * Objects.equals makes a null businessType return false rather than throw.
     */
    public boolean isRetail() {
        return Objects.equals(businessType, BUSINESS_TYPE_REGISTER);
    }

    public boolean isRestaurant() {
        return Objects.equals(businessType, BUSINESS_TYPE_QUICK_SERVE);
    }

    public boolean isService() {
        return Objects.equals(businessType, BUSINESS_TYPE_SERVICE);
    }

    /**
     * Maps the industry code to a short name, for example "QuickServe" gives "rest". Any other
     * code throws AppException. A null businessType throws NullPointerException, because a switch
     * on a null String does.
     */
    public String getServerMerchantType() {
        switch (businessType) {
            case MerchantDetails.BUSINESS_TYPE_REGISTER: {
                return "retail";
            }
            case MerchantDetails.BUSINESS_TYPE_QUICK_SERVE: {
                return "rest";
            }
            case MerchantDetails.BUSINESS_TYPE_SERVICE: {
                return "service";
            }
            default: {
                throw new AppException();
            }
        }
    }

    /**
     * A null status counts as None. valueOf needs an exact, case-sensitive constant name, so a
     * value such as "accepted" throws IllegalArgumentException.
     */
    public TOSAcceptedStatus getTOSAcceptedStatus() {
        String tos = getTosAccepted();
        if (tos == null) {
            tos = "None";
        }

        return TOSAcceptedStatus.valueOf(tos);
    }

    public enum TOSAcceptedStatus {
        None,
        Accepted,
        Declined
    }

    /**
     * True only for Accepted. Any exception from parsing the status reaches the caller.
     */
    public boolean isTOSAccepted() {
        return getTOSAcceptedStatus() == TOSAcceptedStatus.Accepted;
    }

}
