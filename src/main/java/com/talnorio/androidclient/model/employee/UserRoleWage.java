/*
 * Holds a store access's pay rates (regular, overtime and double time) plus an id, all nullable.
 * UserStoreAccess creates one in its constructor with every rate at -1, and clones it when the
 * access is cloned, so each access owns its own wage.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import java.math.BigDecimal;

public class UserRoleWage extends BaseModel implements Cloneable
{
	@SerializedName("id")
	@Expose
	private Long id;

	@SerializedName("regularRate")
	@Expose
	private BigDecimal regularRate;

	@SerializedName("overTimeRate")
	@Expose
	private BigDecimal overTimeRate;

	@SerializedName("doubleTimeRate")
	@Expose
	private BigDecimal doubleTimeRate;

	public void setId(Long id)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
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
	 * BigDecimal is immutable, so the copy can share the rate objects without edits leaking
	 * between them. If cloning is refused, a wage with a null id and null rates is returned
	 * instead.
	 */
	@Override
	public UserRoleWage clone()
	{
		try
		{
			UserRoleWage o = (UserRoleWage) super.clone();
			pasteTo(o);
			return o;
		}
		catch (CloneNotSupportedException ex)
		{
			return new UserRoleWage();
		}
	}

	private void pasteTo(UserRoleWage o)
	{
		o.setId(getId());
		o.setRegularRate(getRegularRate());
		o.setDoubleTimeRate(getDoubleTimeRate());
		o.setOverTimeRate(getOverTimeRate());
	}
}
