/*
 * Request body for clock-in and clock-out. It carries the client and app version strings, the
 * isClockInReq flag, sign-in and sign-out times as Long values, and the user, usid and role ids.
 * Every field is filled through a setter, and only usid has a getter.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClockInRequest extends BaseRequest{
	@SerializedName("clientVersion")
	@Expose
	private String clientVersion;
	@SerializedName("appVersion")
	@Expose
	private String appVersion;
	/**
	 * A Boolean wrapper, so the field stays null and unset until setClockInReq is called.
	 */
	@SerializedName("isClockInReq") @Expose private Boolean isClockInReq;
	@SerializedName("signInTime") @Expose private Long signInTime;
	@SerializedName("signOutTime") @Expose private Long signOutTime;
	@SerializedName("userId") @Expose private Long userId;
	@SerializedName("usid")
	@Expose
	private Long usid;

	@SerializedName("roleId")
	@Expose
	private Long roleId;

	public void setClientVersion(String val) { 
		clientVersion = val;
	}

	public void setAppVersion(String val) {
		appVersion = val;
	}


	public void setClockInReq(Boolean val) {
		isClockInReq = val;
	}

	public void setSignInTime(Long val) {
		signInTime = val;
	}

	public void setSignOutTime(Long val) {
		signOutTime = val;
	}

	public void setUserId(Long val) {
		userId = val;
	}

	public Long getUsid() {
		return usid;
	}

	public void setUsid(final Long usid) {
		this.usid = usid;
	}

	public void setRoleId(Long val) {
		roleId = val;
	}
}
