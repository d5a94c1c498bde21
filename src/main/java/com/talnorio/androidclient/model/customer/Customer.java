/*
 * Holds a customer record that Gson maps to and from JSON through the @Expose fields, plus two
 * local-only fields: identifiers added on the device and a lazily built Retrofit callback. The
 * constructor seeds the lists and nested objects, so a new or partly deserialized customer has
 * non-null collections, visit details and house account. Read helpers assemble display values such
 * as the full name and the first usable phone number. addCustomerIdentifier records an identifier
 * once and can push the whole customer to the server through CustomerApi.editCustomer. The outcome
 * of that request is reported only to the log.
 */
package com.talnorio.androidclient.model.customer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.setting.LoyaltyReward;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.BaseResponse;
import unnamed.CustomerApi;
import unnamed.EmailValidator;
import unnamed.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Customer extends BaseModel {

    @Expose
    @SerializedName("id")
    private Long customerId;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    @Expose
    @SerializedName("identity")
    private String identity;

    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("companyName")
    private String companyName;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;

    /**
     * Mapped from the server keys addlPhoneNumber1 and addlPhoneNumber2; getPhone falls back to
     * these two in that order.
     */
    @Expose
    @SerializedName("addlPhoneNumber1")
    private String phoneNumber2;

    @Expose
    @SerializedName("addlPhoneNumber2")
    private String phoneNumber3;

    @Expose
    @SerializedName("address")
    private Address address;

    /**
     * A Long rather than a boolean; isUnsubscribed returns it unchanged, possibly null.
     */
    @Expose
    @SerializedName("isUnsubscribed")
    private Long isUnsubscribed;

    @Expose
    @SerializedName("userComment")
    private String userComment;

    @Expose
    @SerializedName("customerLoyaltyDetails")
    private ArrayList<CustomerLoyaltyDetails> loyaltyDetails;

    /**
     * Of the two balances, only the house account balance gets a zero default, and that happens in
     * its getter.
     */
    @Expose
    @SerializedName("scBalance")
    private BigDecimal storeCreditBalance;

    @Expose
    @SerializedName("creditAccountBalance")
    private BigDecimal houseAccountBalance;

    @Expose
    @SerializedName("customerVisitDetails")
    private CustomerVisitDetails customerVisitDetails;

    @Expose
    @SerializedName("creditAccount")
    private CustomerHouseAccount houseAccount;

    @Expose
    @SerializedName("cardInfo")
    private CustomerCard cardInfo;

    @Expose
    @SerializedName("customerIdentityDetails")
    private ArrayList<CustomerIdentifier> customerIdentityDetails;

    private ArrayList<CustomerIdentifier> customerIdentifiers;

    /**
     * Cached callback shared by every remote edit made from this instance; created on first use.
     */
    private Callback<BaseResponse> editCustomerCallback;

    /**
     * When Gson builds the object through this constructor, JSON that omits these keys leaves
     * these defaults in place. Address, cardInfo and both balances start null.
     */
    public Customer() {
        loyaltyDetails = new ArrayList<>();
        customerIdentityDetails = new ArrayList<>();
        customerVisitDetails = new CustomerVisitDetails();
        houseAccount = new CustomerHouseAccount();
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Returns an empty string instead of null, so callers can call string methods on the result
     * directly.
     */
    public String getEmail() {
        return email != null ? email : "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public String getPhoneNumber3() {
        return phoneNumber3;
    }

    public void setPhoneNumber3(String phoneNumber3) {
        this.phoneNumber3 = phoneNumber3;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public Long isUnsubscribed() {
        return isUnsubscribed;
    }

    public void setIsUnsubscribed(Long isUnsubscribed) {
        this.isUnsubscribed = isUnsubscribed;
    }

    public ArrayList<CustomerLoyaltyDetails> getLoyaltyDetails() {
        return loyaltyDetails;
    }

    public void setLoyaltyDetails(ArrayList<CustomerLoyaltyDetails> loyaltyDetails) {
        this.loyaltyDetails = loyaltyDetails;
    }

    public BigDecimal getStoreCreditBalance() {
        return storeCreditBalance;
    }

    public void setStoreCreditBalance(BigDecimal storeCreditBalance) {
        this.storeCreditBalance = storeCreditBalance;
    }

    /**
     * Replaces null with zero and stores it, so after the first call the field itself is non-null
     * and serializes as zero.
     */
    public BigDecimal getHouseAccountBalance() {
        if (houseAccountBalance == null) {
            houseAccountBalance = BigDecimal.ZERO;
        }

        return houseAccountBalance;
    }

    public void setHouseAccountBalance(BigDecimal houseAccountBalance) {
        this.houseAccountBalance = houseAccountBalance;
    }

    public CustomerVisitDetails getCustomerVisitDetails() {
        return customerVisitDetails;
    }

    public void setCustomerVisitDetails(CustomerVisitDetails customerVisitDetails) {
        this.customerVisitDetails = customerVisitDetails;
    }

    public CustomerHouseAccount getHouseAccount() {
        return houseAccount;
    }

    public void setHouseAccount(CustomerHouseAccount houseAccount) {
        this.houseAccount = houseAccount;
    }

    public ArrayList<CustomerIdentifier> getCustomerIdentityDetails() {
        return customerIdentityDetails;
    }

    public void setCustomerIdentityDetails(ArrayList<CustomerIdentifier> customerIdentityDetails) {
        this.customerIdentityDetails = customerIdentityDetails;
    }

    public CustomerCard getCardInfo() { return cardInfo; }

    /**
     * Joins the first and last names with a space and trims, so a missing first name leaves no
     * leading space; both null give an empty string. Example: first null and last "X" builds " X"
     * and returns "X".
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        if (getFirstName() != null) {
            sb.append(getFirstName());
        }
        if (getLastName() != null) {
            sb.append(" ").append(getLastName());
        }
        return sb.toString().trim();
    }

    /**
     * Returns the first non-empty number in field order, or an empty string when all three are
     * null or empty.
     */
    public String getPhone() {
        if (getPhoneNumber() != null && getPhoneNumber().length() > 0) {
            return getPhoneNumber();
        }
        if (getPhoneNumber2() != null && getPhoneNumber2().length() > 0) {
            return getPhoneNumber2();
        }
        if (getPhoneNumber3() != null && getPhoneNumber3().length() > 0) {
            return getPhoneNumber3();
        }
        return "";
    }

    public boolean canRedeemLoyaltyReward(LoyaltyReward reward) {
        return false;
    }

    /**
     * Returns an empty string when the customer name is empty or exactly "Not Supplied", or when
     * the last four digits or the IIN are empty. The card getters must not return null, because
     * length is called on each. Otherwise the fixed prefix and the three values are joined with ^
     * and passed to EmailValidator.generateIdentifier.
     */
    public static String generateCustomerIdentifierWithCardDetails(CreditCard currentCard) {
        String tempSavedCardCustomerIdentifier = "";
        if (currentCard.getCustomerName().length() == 0 || currentCard.getCustomerName().equals("Not Supplied")) {
            return tempSavedCardCustomerIdentifier;
        }
        if (currentCard.getCardLast4Digits().length() == 0) {
            return tempSavedCardCustomerIdentifier;
        }
        if (currentCard.getCardIIN().length() == 0) {
            return tempSavedCardCustomerIdentifier;
        }
        tempSavedCardCustomerIdentifier = EmailValidator.generateIdentifier("CreditCard^" + currentCard.getCustomerName() + "^" + currentCard.getCardLast4Digits() + "^" + currentCard.getCardIIN());
        Logger.debug("generated customer identifier from credit card");
        return tempSavedCardCustomerIdentifier;
    }

    /**
     * Linear, case-sensitive match on the identifier value; a null list means nothing has been
     * added yet. The argument must be non-null because equals is called on it.
     */
    public boolean hasCustomerIdentifier(String identifier) {
        if (customerIdentifiers == null) {
            return false;
        }
        for (CustomerIdentifier customerIdentifier : customerIdentifiers) {
            if (identifier.equals(customerIdentifier.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A duplicate value returns before anything else, including the remote edit, so two calls with
     * the same value send at most one request.
     */
    public void addCustomerIdentifier(String identifierToAdd, String identityType, boolean editRemoteCustomer) {
        if (hasCustomerIdentifier(identifierToAdd)) {
            return;
        }
        CustomerIdentifier newCustomerIdentifier = new CustomerIdentifier();
        newCustomerIdentifier.setIdentityType(identityType);
        newCustomerIdentifier.setIdentifier(identifierToAdd);
        newCustomerIdentifier.setDeleted(false);
        // Loyalty card identifiers get an explicit id of zero; other types keep whatever id
        // CustomerIdentifier starts with.
        if (identityType.equals("loyaltyCardNo")) {
            newCustomerIdentifier.setIdentifierID(0L);
        }
        // Created on first add because the field has no initializer.
        if (customerIdentifiers == null) {
            customerIdentifiers = new ArrayList<>();
        }
        customerIdentifiers.add(newCustomerIdentifier);
        // Retrofit runs the request asynchronously, so this method returns before the server
        // answers. The local list keeps the new entry whatever the outcome.
        if (editRemoteCustomer) {
            // Send the updated customer to the server
            CustomerApi.editCustomer(CustomerRequest.modelFromCustomerInfo(this), editCustomerCallback());
        }
    }

    /**
     * Builds the callback once and reuses it. A successful status with an OK body logs success,
     * any other response logs failure, and a transport error logs the throwable. response.body()
     * is assumed non-null whenever the status is successful.
     */
    private Callback<BaseResponse> editCustomerCallback() {
        if (editCustomerCallback == null) {
            editCustomerCallback = new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful() && response.body().isResponseOK()) {
                        Logger.debug("add identifier successful");
                    } else {
                        Logger.debug("add identifier failed");
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Logger.debugThrowable(t);
                }
            };
        }
        return editCustomerCallback;
    }
}
