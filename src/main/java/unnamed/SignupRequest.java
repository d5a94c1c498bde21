/*
 * Carries the sign-up form's values as a JSON body, with one field per JSON key; it has setters
 * only, so its values are written here and read when the object is serialized.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.Address;

/**
 * Body of the self sign-up call (/account/signup), filled from the sign-up form.
 */
public class SignupRequest {
    /**
     * Each SerializedName fixes the JSON key, so renaming a field in Java leaves the sent key
     * unchanged; here every key equals its field name.
     */
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("firstName") private String firstName;
    @Expose @SerializedName("lastName") private String lastName;
    @Expose @SerializedName("businessName") private String businessName;
    @Expose @SerializedName("phoneNumber") private String phoneNumber;
    /**
     * The acceptance flag is held and sent as text, not as a JSON boolean.
     */
    @Expose @SerializedName("tosAccepted") private String tosAccepted;
    @Expose @SerializedName("businessType") private String businessType;
    /**
     * The address goes out as a nested JSON object built from the Address class's own fields.
     */
    @Expose @SerializedName("address") private Address address;
    @Expose @SerializedName("promoCode") private String promoCode;
    @Expose @SerializedName("referralCode") private String referralCode;
    @Expose @SerializedName("plan") private String plan;
    @Expose @SerializedName("mid") private String mid;

    /**
     * Setters neither check nor copy: calling one twice keeps the last value, and a setter never
     * called leaves its field null.
     */
    public void setEmail(String email) { this.email = email; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setBusinessName(String businessName) { this.businessName = businessName; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public void setTosAccepted(String tosAccepted) { this.tosAccepted = tosAccepted; }

    public void setBusinessType(String businessType) { this.businessType = businessType; }

    public void setAddress(Address address) { this.address = address; }

    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }

    public void setReferralCode(String referralCode) { this.referralCode = referralCode; }

    public void setPlan(String plan) { this.plan = plan; }

    public void setMid(String mid) { this.mid = mid; }
}
