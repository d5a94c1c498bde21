/*
 * Carries a role's id and its employee count as sent in JSON; UserRole.clone clones it so that a
 * copied role gets its own summary.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

/**
 * UserRoleSummary
 *
 */

public class UserRoleSummary extends BaseModel implements Cloneable
{
	@SerializedName("roleId")
	@Expose
	private Long roleId;

	@SerializedName("numEmployees")
	@Expose
	private Long numEmployees;


	public void setRoleId(Long roleId)
	{
		this.roleId = roleId;
	}

	public void setNumEmployees(Long numEmployees)
	{
		this.numEmployees = numEmployees;
	}

	public Long getRoleId()
	{
		return roleId;
	}

	public Long getNumEmployees()
	{
		return numEmployees;
	}

	/**
	 * pasteTo copies both fields onto the result of super.clone; if cloning is refused, an empty
	 * summary with null fields is returned instead.
	 */
	@Override
	public UserRoleSummary clone()
	{
		try
		{
			UserRoleSummary o = (UserRoleSummary) super.clone();
			pasteTo(o);
			return o;
		}
		catch (CloneNotSupportedException ex)
		{
			return new UserRoleSummary();
		}
	}

	private void pasteTo(UserRoleSummary o)
	{
		o.setRoleId(getRoleId());
		o.setNumEmployees(getNumEmployees());
	}
}
