package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;

/**
 * Status reply for the current employee, read by Gson; every field stays null when its key is
 * missing from the reply.
 */
public class EmployeeStatus extends BaseResponse {

	@SerializedName("isCashDrawerMgmtEnable")
	@Expose
	private Boolean isCashDrawerMgmtEnable;
	@SerializedName("isCashDrawerShiftOpened")
	@Expose
	private Boolean isCashDrawerShiftOpened;
	@SerializedName("isClockedIn")
	@Expose
	private Integer isClockedIn;
	@SerializedName("clockedInRoleId")
	@Expose
	private Long clockedInRoleId;

	@SerializedName("cashDrawerInfo")
	@Expose
	private CashDrawerInfo cashDrawerInfo;
	@SerializedName("userFirstName")
	@Expose
	private String userFirstName;
	@SerializedName("userLastName")
	@Expose
	private String userLastName;

	/**
	 * 
	 * @return
	 * The isCashDrawerMgmtEnable
	 */
	public Boolean getCashDrawerMgmtEnable() {
		return isCashDrawerMgmtEnable;
	}


	/**
	 * 
	 * @return
	 * The isCashDrawerShiftOpened
	 */
	public Boolean getCashDrawerShiftOpened() {
		return isCashDrawerShiftOpened;
	}

	/**
	 * 
	 * @return
	 * The isClockedIn
	 */
	public boolean isClockedIn() {
		// isClockedIn arrives as a number, so any value above zero counts as clocked in (1 → true,
		// 0 → false); a missing value counts as not clocked in.
		return isClockedIn != null && isClockedIn > 0;
	}
	
	public String getUserFirstName(){
		return userFirstName;
	}
	
	public String getUserLastName(){
		return userLastName;
	}


	/**
	 * 
	 * @return
	 * The cashDrawerInfo
	 */
	public CashDrawerInfo getCashDrawerInfo() {
		return cashDrawerInfo;
	}


	public Long getClockedInRoleId() {
		return clockedInRoleId;
	}

}
