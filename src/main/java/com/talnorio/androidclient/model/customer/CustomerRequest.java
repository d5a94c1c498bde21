/*
 * Carries one customer's fields as the JSON body for adding or editing a customer. Each field's
 * @SerializedName gives its key, and some keys differ from the Java name: customerId goes out as
 * "id", phoneNumber2 and phoneNumber3 as "addlPhoneNumber1" and "addlPhoneNumber2", and
 * houseAccount as "creditAccount". modelFromCustomerInfo fills a fresh request from a Customer,
 * and setters can then change single fields before the request is serialized. Every field has a
 * getter and a setter except userComment, which can only be set.
 */
package com.talnorio.androidclient.model.customer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.Address;

import java.io.Serializable;

/**
 * The customer fields sent when a customer is added or edited, under the same names the server
 * uses for a Customer. Address and house account start empty so forms can fill them in.
 */
public class CustomerRequest implements Serializable {
    /**
     * Stays null until set; modelFromCustomerInfo copies whatever id the customer has.
     */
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
    /**
     * Kept as plain text: nothing here parses or checks the date, so it goes out exactly as given.
     */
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
    @Expose
    @SerializedName("addlPhoneNumber1")
    private String phoneNumber2;
    @Expose
    @SerializedName("addlPhoneNumber2")
    private String phoneNumber3;
    /**
     * Starts as an empty Address rather than null, so a form can set its fields at once through
     * getAddress() without creating one first.
     */
    @Expose
    @SerializedName("address")
    private Address address = new Address();
    /**
     * A Long rather than a boolean, so it carries whatever number Customer.isUnsubscribed()
     * returns, and it stays null if never set.
     */
    @Expose
    @SerializedName("isUnsubscribed")
    private Long isUnsubscribed;
    /**
     * Defaults to an empty object for the same reason as address: a form can fill it in directly.
     */
    @Expose
    @SerializedName("creditAccount")
    private CustomerHouseAccount houseAccount = new CustomerHouseAccount();
    /**
     * Unlike address and houseAccount, this field has no default and stays null unless set.
     */
    @Expose
    @SerializedName("cardInfo")
    private CustomerCard cardInfo;

    /**
     * Only setUserComment writes this field, and modelFromCustomerInfo does not touch it, so a
     * request built from a customer carries no comment until one is set.
     */
    @Expose
    @SerializedName("userComment")
    private String userComment;

    /** The request that saves the given customer as it is. */
    public static CustomerRequest modelFromCustomerInfo(Customer customer) {
        // Starts from a new request, so the empty address and house account defaults are in place
        // before any field is copied across.
        CustomerRequest request = new CustomerRequest();
        request.setCustomerId(customer.getCustomerId());
        request.setFirstName(customer.getFirstName());
        request.setLastName(customer.getLastName());
        request.setIdentity(customer.getIdentity());
        request.setDob(customer.getDob());
        request.setCompanyName(customer.getCompanyName());
        request.setEmail(customer.getEmail());
        request.setPhoneNumber(customer.getPhoneNumber());
        request.setPhoneNumber2(customer.getPhoneNumber2());
        request.setPhoneNumber3(customer.getPhoneNumber3());
        // A customer with no address keeps the empty default instead of overwriting it with null.
        // For example, such a customer yields a request whose address is an Address with all six
        // fields null.
        if (customer.getAddress() != null) request.setAddress(customer.getAddress());
        request.setIsUnsubscribed(customer.isUnsubscribed());
        // Same guard as for the address: a missing house account leaves the empty default in
        // place.
        if (customer.getHouseAccount() != null) request.setHouseAccount(customer.getHouseAccount());
        // cardInfo has no default to protect, so it is copied even when it is null.
        request.setCardInfo(customer.getCardInfo());
        return request;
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

    public String getEmail() {
        return email;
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

    public Long getIsUnsubscribed() {
        return isUnsubscribed;
    }

    public void setIsUnsubscribed(Long isUnsubscribed) {
        this.isUnsubscribed = isUnsubscribed;
    }

    public CustomerHouseAccount getHouseAccount() {
        return houseAccount;
    }

    public void setHouseAccount(CustomerHouseAccount houseAccount) {
        this.houseAccount = houseAccount;
    }

    public CustomerCard getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CustomerCard cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }
}
