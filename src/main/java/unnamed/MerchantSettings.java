/*
 * Merchant settings reply with typed access to its contents. General settings are name/value pairs
 * found by exact name through findSetting. The typed getters parse the stored string and fall back
 * to the caller's default when the name is missing or parsing fails. Feature checks look in
 * premiumFeatures first and fall back to a fixed list of built-in types. updateSetting edits the
 * deserialized list in place and marks settingsChanged.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.gateway.GatewayInfo;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.PremiumFeature;
import com.talnorio.androidclient.model.merchant.Store;
import com.talnorio.androidclient.model.setting.OnlineOrderSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.json.JSONObject;

public class MerchantSettings extends BaseResponse {

	@SerializedName("businessType")
	@Expose
	private String businessType;
	@SerializedName("currentStoreInfo")
	@Expose
	private Store currentStore;
	@SerializedName("gatewayInfo")
	@Expose
	private GatewayInfo gatewayInfo;
	@SerializedName("generalSettings")
	@Expose
	private List<AppSetting> generalSettings = null;
	@SerializedName("merchantId")
	@Expose
	private Long merchantId;

	@SerializedName("onlineOrderSettings")
	@Expose
	private OnlineOrderSettings onlineOrderSettings;

	@SerializedName("premiumFeatures")
	@Expose
	private List<PremiumFeature> premiumFeatures = null;
	@SerializedName("processorCode")
	@Expose
	private String processorCode;

	@SerializedName("updateClientVersion")
	@Expose
	private Boolean updateClientVersion;
	@SerializedName("allRoles")
	@Expose
	private ArrayList<UserRole> allRoles;
	/**
	 * Has no JSON annotations; updateSetting sets it to true, and nothing here resets it.
	 */
	private boolean settingsChanged;

	/**
	 * 
	 * @return
	 *     The businessType
	 */
	public String getBusinessType() {
		return businessType;
	}


	/**
	 * 
	 * @return
	 *     The currentStore
	 */
	public Store getCurrentStore() {
		return currentStore;
	}


	/**
	 * 
	 * @return
	 *     The gatewayInfo
	 */
	public GatewayInfo getGatewayInfo() {
		return gatewayInfo;
	}


	/**
	 * 
	 * @return
	 *     The generalSettings
	 */
	public List<AppSetting> getGeneralSettings() {
		return generalSettings;
	}


	/**
	 * 
	 * @return
	 *     The merchantId
	 */
	public Long getMerchantId() {
		return merchantId;
	}

	/**
	 * 
	 * @return
	 *     The onlineOrderSettings
	 */
	public OnlineOrderSettings getOnlineOrderSettings() {
		// Created empty when the reply lacked the key, and kept for later calls, so this getter
		// never returns null.
		if (onlineOrderSettings == null) {
			onlineOrderSettings = new OnlineOrderSettings();
		}
		return onlineOrderSettings;
	}

	/**
	 * 
	 * @return
	 *     The premiumFeatures
	 */
	public List<PremiumFeature> getPremiumFeatures() {
		return premiumFeatures;
	}

	/**
	 * 
	 * @return
	 * The processorCode
	 */
	public String getProcessorCode() {
		return processorCode;
	}

	/**
	 * 
	 * @return
	 * The updateClientVersion
	 */
	public Boolean getUpdateClientVersion() {
		return updateClientVersion;
	}

	public boolean isRetail() {
        // Exact, case-sensitive match. A null businessType throws NullPointerException, here and
        // in isRestaurant and isService.
        return getBusinessType().equals("Retail");
    }

	public boolean isRestaurant() {
        // QuickServe is the business type that counts as a restaurant.
        return getBusinessType().equals("QuickServe");
    }

	public boolean isService() {
        return getBusinessType().equals("Service");
    }
    
    /**
     * Linear scan that returns the first setting whose name matches, so with duplicate names the
     * earlier one wins; returns null when nothing matches.
     */
    private AppSetting findSetting(List<AppSetting> settings, String paramName) {
    	for (int i = 0; i < settings.size(); i++) {
    		AppSetting setting = settings.get(i);
    		if (setting.getParamName().equals(paramName)) {
    			return setting;    			
    		}
    	}
    	return null;
    }
    
    public AppSetting getSetting(String paramName) {
    	// generalSettings must be present, because a null list throws NullPointerException inside
    	// findSetting.
    	return findSetting(getGeneralSettings(), paramName);
    }

	public boolean getBooleanSetting(String paramName, boolean defaultVal) {
		AppSetting setting = getSetting(paramName);
		if (setting == null) {
			return defaultVal;
		}
		String sval = setting.getParamValue();
		// values made only of digits are read as numbers, others as "true"/"false"
		int digitCount = EmailValidator.extractDigits(sval).length();
		if (digitCount == 0) {
			return Boolean.parseBoolean(sval);
		} else {
			try {
				if (digitCount == sval.length()) {
					int val = Integer.parseInt(sval);
					return val != 0;
				}
			} catch (NumberFormatException e){
				Logger.debugThrowable(e);
			}
			return defaultVal;
		}
		
	}
	    
    public int getIntSetting(String paramName, int defaultVal) {
    	AppSetting setting = getSetting(paramName);
    	if (setting == null) {
    		return defaultVal;
    	}
    	try {
    		// Integer.parseInt does not trim, so " 5" or "5.0" is logged and returns defaultVal; a
    		// null value also throws NumberFormatException.
    		return Integer.parseInt(setting.getParamValue());
    	} catch (NumberFormatException e) {
			Logger.debugThrowable(e);
    		return defaultVal;
    	}
    }

	public long getLongSetting(String paramName, long defaultVal) {
		AppSetting setting = getSetting(paramName);
		if (setting == null) {
			return defaultVal;
		}
		try {
			// Follows the same rules as getIntSetting, over the long range.
			return Long.parseLong(setting.getParamValue());
		} catch (NumberFormatException e) {
			Logger.debugThrowable(e);
			return defaultVal;
		}
	}
    
    public String getStringSetting(String paramName, String defaultVal) {
    	AppSetting setting = getSetting(paramName);
    	if (setting == null) {
    		return defaultVal;
    	}
    	// Returned as stored, without trimming or parsing.
    	return setting.getParamValue();
    }
    public BigDecimal getDecimalSetting(String paramName, BigDecimal defaultVal) {
    	AppSetting setting = getSetting(paramName);
    	if (setting == null) {
    		return defaultVal;
    	}
    	try {
    		// BigDecimal keeps the written scale, so "1.50" stays 1.50 and is not equal to 1.5
    		// under equals.
    		return new BigDecimal(setting.getParamValue());
    	} catch (NumberFormatException e) {
			Logger.debugThrowable(e);
    		return defaultVal;
    	}    	
    }
    
    public void updateSetting(AppSetting setting) {
		AppSetting efound = getSetting(setting.getParamName());
		if (efound != null) {
			// The existing object in the list is changed in place, so any holder of that object
			// sees the new value.
			efound.setParamValue(setting.getParamValue());
		} else {
			Logger.debug("general setting not found so adding! : " + setting.getParamName() + " : " + setting.getParamValue());
			// A new name is appended to the list, so generalSettings must not be null.
			generalSettings.add(setting);
		}
		// Set on both the update and the append path.
		settingsChanged = true;
    }
 	    
    /**
     * These seven feature types count as enabled when premiumFeatures has no entry for them.
     */
    private boolean isBuiltInFeature(String ftype) {
    	if (ftype.equals("STANDARD")) {
    		return true;
    	}
    	if (ftype.equals("ADVANCED_PRODUCTS")) {
    		return true;
    	}
    	if (ftype.equals("HOUSE_ACCOUNTS")) {
    		return true;
    	}
    	if (ftype.equals("AUTOMATIC_DISCOUNTS")) {
    		return true;
    	}
    	if (ftype.equals("EMPLOYEE_MGMT")) {
    		return true;
    	}
		if (ftype.equals("ADVANCED_REPORTING")) {
			return true;
		}
    	if (ftype.equals("KITCHEN_PRINTING")) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isFeatureEnabled(String ftype) {
    	// premiumFeatures must not be null. The first entry with the type decides, so an inactive
    	// KITCHEN_PRINTING entry gives false even though that type is built in. An unknown type
    	// with no entry gives false.
    	for (int i = 0; i < getPremiumFeatures().size(); i++) {
    		PremiumFeature eval = getPremiumFeatures().get(i);
    		if (eval.getFeatureType().equals(ftype)) {
    			return eval.isActive();
    		}    		
    	}
    	return isBuiltInFeature(ftype);
    }

    private static boolean matchesFeatureForData(String ftype, PremiumFeature eval) {
        return eval.getFeatureType().equals(ftype);
    }

    public HashMap<String, Object> getFeatureData(final String ftype) {
    	// Returns null when no feature matches, when the metadata is empty, or when parsing fails,
    	// so callers cannot tell these cases apart.
    	PremiumFeature f = IterableUtils.find(premiumFeatures, premiumFeature -> matchesFeatureForData(ftype, premiumFeature));
    	if ((f != null) && (f.getMetaData().length() > 0)) {
    		// Newlines are stripped and the text is unescaped before JSON parsing.
    		String sval = EmailValidator.unescape(f.getMetaData().replace("\n", ""));
    		HashMap<String, Object> res = new HashMap<>();
    		try {
    			JSONObject spec = new JSONObject(sval);
    			Iterator <String> it = spec.keys();
    			while (it.hasNext()) {
    				String var = it.next();
    				// Only top-level keys are copied; nested objects and arrays stay as org.json
    				// values.
    				res.put(var, spec.get(var));
    			}
    		} catch (Exception e) {
				Logger.debugThrowable(e);
    			return null;
    		}
    		return res;
    	}
    	return null;
    }

    private static boolean matchesFeatureForProvider(String ftype, PremiumFeature eval) {
        return eval.getFeatureType().equals(ftype);
    }

    public Integer getFeatureProvider(final String ftype) {
    	PremiumFeature f = IterableUtils.find(premiumFeatures, premiumFeature -> matchesFeatureForProvider(ftype, premiumFeature));
    	if (f != null) {
			// The provider is converted with intValue; 0 is returned when no feature has the type.
			return f.getProvider().intValue();
    	}
		return 0;
    }

    private static boolean matchesFeatureForMerchant(String ftype, PremiumFeature eval) {
        return eval.getFeatureType().equals(ftype);
    }

    public Long getFeatureMerchantId(final String ftype) {
    	PremiumFeature f = IterableUtils.find(premiumFeatures, premiumFeature -> matchesFeatureForMerchant(ftype, premiumFeature));
    	if (f != null) {
    		// Returns null when no feature has the type.
    		return f.getMerchantId();
    	}
		return null;
    }

	public ArrayList<UserRole> getAllRoles() {
		if (allRoles == null) {
			// Created empty when missing and kept, so additions to the returned list persist.
			allRoles = new ArrayList<>();
		}
		return allRoles;
	}


}
