/*
 * Links a role or store access to a service by serviceId, keeping the separately serialized
 * baseServiceId in identifier, plus a deleted flag. clone copies all three fields, and equals
 * treats two entries with the same non-null serviceId as equal.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

public class UserRoleService extends BaseModel implements Cloneable
{
	@SerializedName("baseServiceId")
	@Expose
	private Long identifier = 0L;

	@SerializedName("serviceId")
	@Expose
	private Long serviceId;

	@SerializedName("isDeleted")
	@Expose
	private Boolean isDeleted = false;


	public Long getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(Long identifier)
	{
		this.identifier = identifier;
	}

	public Long getServiceId()
	{
		return serviceId;
	}

	public void setServiceId(Long serviceId)
	{
		this.serviceId = serviceId;
	}

	public Boolean isDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	@Override
	public UserRoleService clone()
	{
		try
		{
			UserRoleService o = (UserRoleService) super.clone();
			pasteTo(o);
			return o;
		}
		catch (CloneNotSupportedException ex)
		{
			return new UserRoleService();
		}
	}

	private void pasteTo(UserRoleService o)
	{
		o.setIdentifier(getIdentifier());
		o.setServiceId(getServiceId());
		o.setIsDeleted(isDeleted());
	}

	/**
	 * Falls back from BaseModel's equality to comparing serviceId. Example: entries with serviceId
	 * 7 and identifiers 1 and 2 are equal; if this entry's serviceId is null it matches nothing by
	 * this path.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = super.equals(obj);
		if (result)
		{
			return true;
		}

		if (obj instanceof UserRoleService)
		{
			UserRoleService other = (UserRoleService) obj;
			return getServiceId() != null && getServiceId().equals(other.getServiceId());
		}

		return false;
	}
}
