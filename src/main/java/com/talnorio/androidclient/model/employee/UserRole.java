/*
 * Models a role as received in JSON: id, name, deleted flag, a permission string, a summary, three
 * pay rates and the services it offers, plus two UI-only flags (selected and isDefault).
 * Permissions are read from rolePermissions by enum ordinal, one character per permission. clone
 * produces a copy that owns its own summary and its own list of services.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * UserRole
 *
 */

public class UserRole extends BaseModel implements Cloneable
{
	@SerializedName("id")
	@Expose
	private Long id;

	@SerializedName("isDeleted")
	@Expose
	private Boolean isDeleted;

	@SerializedName("name")
	@Expose
	private String name;

	// EmployeePermissions.java string
	@SerializedName("rolePermissions")
	@Expose
	private String rolePermissions;

	@SerializedName("roleSummary")
	@Expose
	private UserRoleSummary roleSummary;

	@SerializedName("regularRate")
	@Expose
	private BigDecimal regularRate;

	@SerializedName("overTimeRate")
	@Expose
	private BigDecimal overTimeRate;

	@SerializedName("doubleTimeRate")
	@Expose
	private BigDecimal doubleTimeRate;

	@SerializedName("offeredServices")
	@Expose
	private ArrayList<UserRoleService> offeredServices;

	// ui specific code
	private boolean selected;

	private boolean isDefault;

	public Long getId()
	{
		return id;
	}

	/**
	 * A missing (null) isDeleted from the server reads as false.
	 */
	public boolean isDeleted()
	{
		return isDeleted != null ? isDeleted : false;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A null string is replaced by an empty one and stored, so getPermission and UserStoreAccess
	 * can take its length without a null check; with an empty string every permission reads as
	 * denied.
	 */
	public String getRolePermissions()
	{
		if (rolePermissions == null)
		{
			rolePermissions = "";
		}
		return rolePermissions;
	}

	public UserRoleSummary getRoleSummary()
	{
		return roleSummary;
	}

	public BigDecimal getRegularRate()
	{
		return regularRate;
	}

	public BigDecimal getOverTimeRate()
	{
		return overTimeRate;
	}

	public BigDecimal getDoubleTimeRate()
	{
		return doubleTimeRate;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setDefault(boolean b)
	{
		isDefault = b;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setRoleSummary(UserRoleSummary roleSummary)
	{
		this.roleSummary = roleSummary;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRolePermissions(String permissions)
	{
		this.rolePermissions = permissions;
	}


	public ArrayList<UserRoleService> getOfferedServices()
	{
		return offeredServices;
	}

	public void setOfferedServices(ArrayList<UserRoleService> myServices)
	{
		this.offeredServices = myServices;
	}

	public void setRegularRate(BigDecimal regularRate)
	{
		this.regularRate = regularRate;
	}

	public void setOverTimeRate(BigDecimal overTimeRate)
	{
		this.overTimeRate = overTimeRate;
	}

	public void setDoubleTimeRate(BigDecimal doubleTimeRate)
	{
		this.doubleTimeRate = doubleTimeRate;
	}

	/**
	 * super.clone copies the field values; pasteTo then replaces roleSummary and offeredServices
	 * with fresh clones, so editing them on the copy leaves this role untouched. If cloning is
	 * refused, a blank role is returned instead of a copy.
	 */
	@Override
	public UserRole clone()
	{
		try
		{
			UserRole r = (UserRole) super.clone();
			pasteTo(r);
			return r;
		}
		catch (CloneNotSupportedException ex)
		{
			return new UserRole();
		}
	}

	private void pasteTo(UserRole r)
	{
		r.setId(r.getId());
		r.setName(getName());
		r.setRolePermissions(getRolePermissions());
		r.setRegularRate(getRegularRate());
		r.setOverTimeRate(getOverTimeRate());
		r.setDoubleTimeRate(getDoubleTimeRate());
		if (getRoleSummary() != null)
		{
			r.setRoleSummary(getRoleSummary().clone());
		}

		// A null service list stays null on the copy; otherwise each service is cloned into a new
		// list, so the two roles share neither the list nor its entries.
		if (getOfferedServices() != null)
		{
			ArrayList<UserRoleService> offeredServicesCopy = new ArrayList<UserRoleService>();
			for (UserRoleService service : getOfferedServices())
			{
				offeredServicesCopy.add(service.clone());
			}
			r.setOfferedServices(offeredServicesCopy);
		}
	}

	/**
	 * One character per Permission ordinal: any character other than '0' grants, and ordinals past
	 * the end are denied. Example with "101": ordinal 0 gives true, 1 gives false, 4 gives false.
	 * UserStoreAccess.getPermission falls back here for positions past its own override string.
	 */
	public boolean getPermission(EmployeePermissions.Permission permission)
	{
		if (permission.ordinal() < getRolePermissions().length())
		{
			return getRolePermissions().charAt(permission.ordinal()) != '0';
		}

		return false;
	}

	public void setPermission(EmployeePermissions.Permission permission, boolean shouldAllow)
	{
	}

	public boolean canSetPermission(EmployeePermissions.Permission permission, boolean shouldAllow)
	{
		return true;
	}

	public void setDependentPermissions(EmployeePermissions.Permission permission, boolean shouldAllow)
	{

	}
}
