/*
 * Reply to login, holding the merchant details list, the security token and the user. The getters
 * return fields exactly as deserialized, so each may be null when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.merchant.MerchantDetails;

import java.util.ArrayList;

public class LoginResponse extends BaseResponse {
	
    @SerializedName("merchantDetails")
    @Expose
    private ArrayList<MerchantDetails> merchantDetails = null;
    @SerializedName("securityToken")
    @Expose
    private String securityToken;
    @SerializedName("user")
    @Expose
    private Employee user;
    

    public ArrayList<MerchantDetails> getMerchantDetails() {
        return merchantDetails;
    }
    
    public String getSecurityToken() {
        return securityToken;
    }
    
    public Employee getUser() {
    	return user;
    }
}
