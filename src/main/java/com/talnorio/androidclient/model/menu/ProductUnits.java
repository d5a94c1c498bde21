/*
 * Describes how a product is measured and sold: a stock unit name, a sale unit name, a conversion
 * factor between them and a tare weight. New instances start as "UNIT" for both units with a
 * factor of one. Static methods return the recognised unit names, with the weight units as a
 * separate list.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductUnits implements Serializable {

	@Expose
	@SerializedName("saleUnitConversion")
	private BigDecimal unitConversion;

	@Expose
	@SerializedName("tareWeight")
	private BigDecimal tareWeight;

	@Expose
	@SerializedName("unitType")
	private String unitType;

	@Expose
	@SerializedName("saleUnitType")
	private String unitTypeSale;

	/**
	 * A null tare weight is stored and returned as zero.
	 */
	public BigDecimal getTareWeight() {
		if (tareWeight == null) {
			tareWeight = BigDecimal.ZERO;
		}
		return tareWeight;
	}

	public void setTareWeight(BigDecimal tareWeight) {
		this.tareWeight = tareWeight;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getUnitTypeSale() {
		return unitTypeSale;
	}

	public void setUnitTypeSale(String unitTypeSale) {
		this.unitTypeSale = unitTypeSale;
	}

	public BigDecimal getUnitConversion() {
		return unitConversion;
	}

	public void setUnitConversion(BigDecimal unitConversion) {
		this.unitConversion = unitConversion;
	}

	/**
	 * Shared by all instances and built on the first call to their getter. Callers receive the
	 * same mutable list, so any change to it is seen by every later caller.
	 */
	private static ArrayList<String> allUnits;
	private static ArrayList<String> allWeightUnits;

	public static ArrayList<String> getAllUnits() {
		if (allUnits == null) {
			allUnits = new ArrayList<>();
			allUnits.add("UNIT");
			allUnits.add("KILOGRAM");
			allUnits.add("GRAM");
			allUnits.add("MILLIGRAM");
			allUnits.add("POUND");
			allUnits.add("OUNCE");
			allUnits.add("KILOMETER");
			allUnits.add("METER");
			allUnits.add("CENTIMETER");
			allUnits.add("MILLIMETER");
			allUnits.add("YARD");
			allUnits.add("FOOT");
			allUnits.add("INCH");
			allUnits.add("GALLON");
			allUnits.add("QUART");
			allUnits.add("PINT");
			allUnits.add("CUP");
			allUnits.add("FLUID_OUNCE");
			allUnits.add("LITER");
			allUnits.add("MILLILITER");
			allUnits.add("SQUARE_INCH");
			allUnits.add("SQUARE_FOOT");
			allUnits.add("SQUARE_METER");
		}

		return allUnits;
	}

	/**
	 * Holds the same five weight names that appear in getAllUnits, but in a different order.
	 */
	public static ArrayList<String> getAllWeightUnits() {
		if (allWeightUnits == null) {
			allWeightUnits = new ArrayList<>();
			allWeightUnits.add("POUND");
			allWeightUnits.add("OUNCE");
			allWeightUnits.add("KILOGRAM");
			allWeightUnits.add("GRAM");
			allWeightUnits.add("MILLIGRAM");
		}

		return allWeightUnits;
	}

	/**
	 * Gson runs a no-argument constructor when one exists, so any unit field missing from the JSON
	 * keeps these defaults.
	 */
	public ProductUnits() {
		super();
		this.setUnitType("UNIT");
		this.setUnitTypeSale("UNIT");
		this.setUnitConversion(BigDecimal.ONE);
	}

}
