/*
 * Holds one employee's access to a store: ids, default and deleted flags kept as integers, a role,
 * a wage and extra offered services. Permissions live in allowedOp, one character per
 * EmployeePermissions.Permission ordinal; positions past its end fall back to the role's own
 * string. setPermission checks canSetPermission, edits or extends allowedOp, then calls
 * setDependentPermissions, which calls setPermission again to keep linked permissions consistent.
 * The early return on an unchanged value is what ends that recursion. clone gives the copy its own
 * role and wage.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.EmailValidator;
import unnamed.Logger;

public class UserStoreAccess extends BaseModel implements Cloneable
{
	/**
	 * getPermission tests only for OFF, so any character other than '0' in allowedOp reads as
	 * granted.
	 */
	private static final char ON = '1';
	private static final char OFF = '0';

	@SerializedName("id")
	@Expose
	private Long id;

	@SerializedName("roleId")
	@Expose
	private Long roleId;

	/**
	 * isDefault and isDeleted are integers in JSON; the accessors treat a positive value as true
	 * and null or non-positive as false, and every setter writes 1 or 0.
	 */
	@SerializedName("isDefault")
	@Expose
	private Integer isDefault;

	@SerializedName("isDeleted")
	@Expose
	private Integer isDeleted;

	@SerializedName("allowedOp")
	@Expose
	private String allowedOp;

	@SerializedName("role")
	@Expose
	private UserRole role;

	@SerializedName("wage")
	@Expose
	private UserRoleWage wage;

	@SerializedName("offeredServices")
	@Expose
	private ArrayList<UserRoleService> offeredServices;

	/**
	 * A new access starts with its own wage whose three rates are -1 rather than null.
	 */
	public UserStoreAccess()
	{
		wage = new UserRoleWage();
		wage.setRegularRate(BigDecimal.ONE.negate());
		wage.setOverTimeRate(BigDecimal.ONE.negate());
		wage.setDoubleTimeRate(BigDecimal.ONE.negate());
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setRoleId(Long roleId)
	{
		this.roleId = roleId;
	}

	public void setIsDefault(boolean value)
	{
		isDefault = (value ? 1 : 0);
	}

	public void setIsDeleted(boolean value)
	{
		isDeleted = value ? 1 : 0;
	}

	public void setAllowedOp(String allowedOp)
	{
		this.allowedOp = allowedOp;
	}

	public void setRole(UserRole role)
	{
		this.role = role;
	}

	public void setWage(UserRoleWage wage)
	{
		this.wage = wage;
	}

	public Long getId()
	{
		return id;
	}

	public Long getRoleId()
	{
		return roleId;
	}

	public boolean isDefault()
	{
		return isDefault != null && isDefault > 0;
	}

	public boolean isDeleted()
	{
		return isDeleted != null && isDeleted > 0;
	}

	public String getAllowedOp()
	{
		if (allowedOp == null)
		{
			allowedOp = "";
		}
		return allowedOp;
	}

	public UserRole getRole()
	{
		return role;
	}

	/**
	 * Creates a wage lazily when the field is null, so callers never get null; a wage made here
	 * has null rates, unlike the constructor's -1 values.
	 */
	public UserRoleWage getWage()
	{
		if (wage == null)
		{
			wage = new UserRoleWage();
		}
		return wage;
	}

	/**
	 * The lazily created list is stored in the field, so items a caller adds to the returned list
	 * are kept.
	 */
	public ArrayList<UserRoleService> getOfferedServices()
	{
		if (offeredServices == null)
		{
			offeredServices = new ArrayList<UserRoleService>();
		}
		return offeredServices;
	}

	public void setOfferedServices(ArrayList<UserRoleService> offeredServices)
	{
		this.offeredServices = offeredServices;
	}

	public boolean hasRegisterAccess()
	{
		return !getPermission(EmployeePermissions.Permission.ClockInOnly);
	}

	/**
	 * The first test is identity (==) with the current employee's signed-in access, so the access
	 * already in use always qualifies; any other needs register access and must not require a
	 * clock-in for the register.
	 */
	public boolean canSwitchTo()
	{
		return this == talnorio.getInstance().getAppComponent().getCurrentEmployee().getSignedInStoreAccess() ||
				(hasRegisterAccess() && !getPermission(EmployeePermissions.Permission.RequireClockInForRegister));
	}

	/**
	 * Example with allowedOp "10" and role permissions "0011": ordinal 1 reads '0' from allowedOp
	 * and gives false, while ordinal 3 lies past allowedOp, so the role's '1' gives true.
	 */
	public boolean getPermission(EmployeePermissions.Permission permission)
	{
		if (permission.ordinal() < getAllowedOp().length())
		{
			return getAllowedOp().charAt(permission.ordinal()) != OFF;
		}
		else
		{
			return getRole().getPermission(permission);
		}
	}

	public void setPermission(EmployeePermissions.Permission permission, boolean enable)
	{
		// The comparison uses the effective value, including the role fallback, so a request that
		// changes nothing leaves allowedOp untouched and triggers no dependent changes.
		if (getPermission(permission) == enable)
		{
			return;
		}

		if (canSetPermission(permission, enable))
		{
			if (permission.ordinal() < getAllowedOp().length())
			{
				StringBuilder sb = new StringBuilder(getAllowedOp());
				sb.setCharAt(permission.ordinal(), enable ? ON : OFF);
				setAllowedOp(sb.toString());
			}
			else
			{
				// Only a gap between the end of allowedOp and the target ordinal needs filling;
				// when the ordinal equals the length, the new character is appended directly
				// below.
				if (permission.ordinal() > getAllowedOp().length())
				{
					// Gap positions take the role's values, so their effective permissions stay
					// the same. Example: allowedOp "10", role "1101", ordinal 3: the role's
					// substring(2, 3) "0" gives "100", and the append below gives "1001".
					if (permission.ordinal() <= role.getRolePermissions().length())
					{
						// pad the allow op string with permissions from the role
						String copy = role.getRolePermissions().substring(getAllowedOp().length(), permission.ordinal());
						setAllowedOp(getAllowedOp() + copy);
					}
					else
					{
						// if there are permissions past what we are going to set in the role
						// copy that over.
						// this will maintain the role permissions state.
						if (role.getRolePermissions().length() > getAllowedOp().length())
						{
							String copy = role.getRolePermissions().substring(getAllowedOp().length());
							setAllowedOp(getAllowedOp() + copy);

							// pad the string to the length of the permission we want to set
							setAllowedOp(EmailValidator.padWith(getAllowedOp(), permission.ordinal(), OFF));
						}
						else
						{
							// pad the string to the length of the permission we want to set
							setAllowedOp(EmailValidator.padWith(getAllowedOp(), permission.ordinal(), OFF));
						}
					}
				}

				// append the new permission
				setAllowedOp(getAllowedOp() + (enable ? ON : OFF));
			}

			// Runs only after a change has been accepted; a change that canSetPermission refuses
			// also skips the dependent updates.
			setDependentPermissions(permission, enable);
		}
	}

	/**
	 * Only disabling is refused: while StoreAdminAccess is granted, the seven listed permissions
	 * can't be turned off, and while BusinessShift or EditCashDrawerShift is granted, Reports
	 * can't be turned off. A refusal is logged only, and setPermission then leaves allowedOp as it
	 * was.
	 */
	private boolean canSetPermission(EmployeePermissions.Permission permission, boolean enable)
	{
		boolean canSet = true;
		if (getPermission(EmployeePermissions.Permission.StoreAdminAccess) && !enable)
		{
			if (permission == EmployeePermissions.Permission.ApplyDiscount
					||
					permission == EmployeePermissions.Permission.CustomItemDiscount
					||
					permission == EmployeePermissions.Permission.Refund
					||
					permission == EmployeePermissions.Permission.ReturnWithoutReceipt
					||
					permission == EmployeePermissions.Permission.Voids
					||
					permission == EmployeePermissions.Permission.TransferOrder
					||
					permission == EmployeePermissions.Permission.CashDrawer)
			{
				Logger.debug("cannot set permission " + permission + " to " + enable);
				canSet = false;
			}
		}

		if ((getPermission(EmployeePermissions.Permission.BusinessShift)
				||
				getPermission(EmployeePermissions.Permission.EditCashDrawerShift))
				&&
				!enable && permission == EmployeePermissions.Permission.Reports)
		{
			Logger.debug("cannot set permission " + permission + " to " + enable);
			canSet = false;
		}

		return canSet;
	}

	/**
	 * Checks the role's offered services first, then this access's own extra list, matching on
	 * serviceId; returns false if neither list holds it.
	 */
	public boolean canScheduleService(Long serviceId)
	{
		for (UserRoleService service : getRole().getOfferedServices())
		{
			if (service.getServiceId().equals(serviceId))
			{
				return true;
			}
		}

		for (UserRoleService service : getOfferedServices())
		{
			if (service.getServiceId().equals(serviceId))
			{
				return true;
			}
		}

		return false;
	}

	private void setDependentPermissions(EmployeePermissions.Permission permission, boolean enable)
	{
		// Only granting cascades; turning a permission off leaves the permissions that depend on
		// it as they are.
		if (!enable)
		{
			return;
		}

		switch (permission)
		{
			case ManageRoles:
				setPermission(EmployeePermissions.Permission.ManageEmployee, enable);
				break;
			case EditCashDrawerShift:
				setPermission(EmployeePermissions.Permission.Reports, enable);
				break;
			case BusinessShift:
				setPermission(EmployeePermissions.Permission.Reports, enable);
				break;
			// StoreAdminAccess and the two shift permissions are cleared first because, while they
			// are on, canSetPermission refuses to clear the admin-linked permissions and Reports.
			// The loop then clears every permission except ClockInOnly and RequireSwipeForPIN, and
			// those disabling calls don't cascade further.
			case ClockInOnly:
				setPermission(EmployeePermissions.Permission.StoreAdminAccess, false);
				setPermission(EmployeePermissions.Permission.ManageRoles, false);
				setPermission(EmployeePermissions.Permission.BusinessShift, false);
				setPermission(EmployeePermissions.Permission.EditCashDrawerShift, false);

				for (int i = 0; i < EmployeePermissions.Permission.values().length; i++)
				{
					if (i != EmployeePermissions.Permission.ClockInOnly.ordinal() &&
							i != EmployeePermissions.Permission.RequireSwipeForPIN.ordinal())
					{
						setPermission(EmployeePermissions.Permission.values()[i], false);
					}
				}
				break;
			case StoreAdminAccess:
			{
				// Granting StoreAdminAccess grants every permission in the list; for retail
				// merchants the list leaves out ResendOrders. ResendOrders is also absent from
				// canSetPermission's protected list, so it can still be turned off later.
				final boolean isRetail = talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail();
				ArrayList<EmployeePermissions.Permission> remove = isRetail ?
						new ArrayList<EmployeePermissions.Permission>(Arrays.asList(
								EmployeePermissions.Permission.ApplyDiscount,
								EmployeePermissions.Permission.CustomItemDiscount,
								EmployeePermissions.Permission.Refund,
								EmployeePermissions.Permission.ReturnWithoutReceipt,
								EmployeePermissions.Permission.Voids,
								EmployeePermissions.Permission.TransferOrder,
								EmployeePermissions.Permission.CashDrawer)
						)
						:
						new ArrayList<EmployeePermissions.Permission>(Arrays.asList(
								EmployeePermissions.Permission.ApplyDiscount,
								EmployeePermissions.Permission.CustomItemDiscount,
								EmployeePermissions.Permission.Refund,
								EmployeePermissions.Permission.ReturnWithoutReceipt,
								EmployeePermissions.Permission.Voids,
								EmployeePermissions.Permission.TransferOrder,
								EmployeePermissions.Permission.ResendOrders,
								EmployeePermissions.Permission.CashDrawer)
						);

				for (int i = 0; i < remove.size(); i++)
				{
					setPermission(remove.get(i), enable);
				}
			}
			break;
		}

		// Granting anything other than ClockInOnly or RequireSwipeForPIN clears ClockInOnly.
		// Example: enabling ManageRoles first grants ManageEmployee, whose own call clears
		// ClockInOnly; the later clear here then returns early because nothing changes.
		if (permission != EmployeePermissions.Permission.ClockInOnly &&
				permission != EmployeePermissions.Permission.RequireSwipeForPIN)
		{
			setPermission(EmployeePermissions.Permission.ClockInOnly, false);
		}
	}

	public void setDeleted(boolean deleted)
	{
		isDeleted = deleted ? 1 : 0;
	}

	public void setDefault(boolean aDefault)
	{
		isDefault = aDefault ? 1 : 0;
	}

	/**
	 * super.clone copies fields shallowly; pasteTo then replaces role and wage with clones, so
	 * editing them on the copy leaves the original alone. If cloning is refused, a fresh instance
	 * with the constructor's -1 wage is returned instead of a copy.
	 */
	@Override
	public UserStoreAccess clone()
	{
		try
		{
			UserStoreAccess access = (UserStoreAccess) super.clone();
			pasteTo(access);
			return access;
		}
		catch (CloneNotSupportedException ex)
		{
			return new UserStoreAccess();
		}
	}

	/**
	 * Public, so it can copy this access's values into an existing instance. getAllowedOp turns a
	 * null string into an empty one on this object before it is copied.
	 */
	public void pasteTo(UserStoreAccess o)
	{
		o.setId(getId());
		o.setRoleId(getRoleId());
		o.setIsDefault(isDefault());
		o.setIsDeleted(isDeleted());
		o.setAllowedOp(getAllowedOp());

		if (getRole() != null)
		{
			o.setRole(getRole().clone());
		}

		if (getWage() != null)
		{
			o.setWage(getWage().clone());
		}
	}
}
