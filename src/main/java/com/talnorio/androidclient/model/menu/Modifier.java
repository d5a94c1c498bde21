/*
 * Describes a menu modifier as read through Gson: its type, selection limits, unit, position and
 * option list, plus a separate list of options marked deleted. clone returns a copy whose two
 * option lists hold cloned options, so editing the copy's options leaves the source untouched. The
 * type string drives isVariation, isAddon and isExclusion.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Modifier implements Serializable, Cloneable {
    @Expose
    @SerializedName("id") private Long id = 0L;
    @Expose
    @SerializedName("categoryId") private Long categoryId;
    @Expose
    @SerializedName("hasPriceAttr") private Boolean hasPriceAttr;
    @Expose
    @SerializedName("hasTareWeight") private Boolean hasTareWeight;
    @Expose
    @SerializedName("isDeleted") private Boolean isDeleted;
    @Expose
    @SerializedName("unitType") private String unitType;
    @Expose
    @SerializedName("modifierType") private String modifierType;
    @Expose
    @SerializedName("minSelection") private Integer minSelection;
    @Expose
    @SerializedName("maxSelection")private Integer maxSelection;
    @Expose
    @SerializedName("modifierName") private String modifierName;
    @Expose
    @SerializedName("pos") private BigDecimal pos;
    @Expose
    @SerializedName("modifierOptions") private ArrayList<ModifierOption> modifierOptions;
    @Expose
    @SerializedName("merchantId") private Long merchantId;


    /**
     * Not Gson-exposed; lazily created, and deep-copied by clone just like modifierOptions.
     */
    private ArrayList<ModifierOption> modifierOptionsDeleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getHasPriceAttr() {
        return hasPriceAttr;
    }

    public void setHasPriceAttr(Boolean hasPriceAttr) {
        this.hasPriceAttr = hasPriceAttr;
    }

    public Boolean getHasTareWeight() {
        return hasTareWeight;
    }

    public void setHasTareWeight(Boolean hasTareWeight) {
        this.hasTareWeight = hasTareWeight;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public Integer getMinSelection() {
        return minSelection;
    }

    public void setMinSelection(Integer minSelection) {
        this.minSelection = minSelection;
    }

    public Integer getMaxSelection() {
        return maxSelection;
    }

    public void setMaxSelection(Integer maxSelection) {
        this.maxSelection = maxSelection;
    }

    public String getModifierName() {
        return modifierName;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public String getModifierType() {
        return modifierType;
    }

    public void setModifierType(String modifierType) {
        this.modifierType = modifierType;
    }

    public BigDecimal getPos() {
        return pos;
    }

    public void setPos(BigDecimal pos) {
        this.pos = pos;
    }

    public ArrayList<ModifierOption> getModifierOptions() {
        // Lazily creates and stores an empty list, so options added to the result stay on this
        // modifier.
        if (modifierOptions == null) {
            modifierOptions = new ArrayList<>();
        }
        return modifierOptions;
    }

    public void setModifierOptions(ArrayList<ModifierOption> modifierOptions) {
        this.modifierOptions = modifierOptions;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public ArrayList<ModifierOption> getModifierOptionsDeleted() {
        if ( modifierOptionsDeleted == null ) {
            modifierOptionsDeleted = new ArrayList<>();
        }
        return modifierOptionsDeleted;
    }

    public void setModifierOptionsDeleted(ArrayList<ModifierOption> modifierOptionsDeleted) {
        this.modifierOptionsDeleted = modifierOptionsDeleted;
    }


    /**
     * Sets the type and gives a new modifier false flags, zero selection limits and the "UNIT"
     * unit type; id starts at 0 from its initialiser, and other fields stay null.
     */
    public Modifier(String modifierType) {
        this.modifierType = modifierType;

        hasTareWeight = hasPriceAttr = false;
        minSelection = maxSelection = 0;
        unitType = "UNIT";

        setUnitType("UNIT");
    }

    public boolean isVariation() {
        // getModifierType returns the raw field, so a null type throws NullPointerException in
        // these three checks; matching is exact and case-sensitive.
        return getModifierType().equals("VARIATION");
    }

    public boolean isAddon() {
        return getModifierType().equals("ADDON");
    }

    public boolean isExclusion() { return getModifierType().equals("EXCLUSION");}

    @Override
    public Modifier clone() {
        Modifier result;
        try {
            // super.clone makes a shallow copy that already holds every field, including isDeleted
            // and merchantId, which pasteTo does not touch; pasteTo then overwrites the rest and
            // swaps in fresh option lists.
            result = (Modifier) super.clone();
            pasteTo(result);
        } catch (CloneNotSupportedException e) {
            // The fallback yields a default ADDON modifier that carries none of this modifier's
            // values.
            result = new Modifier("ADDON");
        }

        return result;
    }

    private void pasteTo(Modifier dst) {
        dst.setCategoryId(getCategoryId());
        dst.setHasPriceAttr(getHasPriceAttr());
        dst.setHasTareWeight(getHasTareWeight());
        dst.setUnitType(getUnitType());
        dst.setId(getId());
        dst.setMinSelection(getMinSelection());
        dst.setMaxSelection(getMaxSelection());
        dst.setModifierName(getModifierName());

        // A new list is set before the clones are added because the shallow copy still shares the
        // source's list, and the clones would otherwise be appended to the source.
        dst.setModifierOptions(new ArrayList<>());
        for ( ModifierOption modifierOption : getModifierOptions() ) {
            dst.getModifierOptions().add(modifierOption.clone());
        }


        dst.setModifierType(getModifierType());
        dst.setPos(getPos());

        // The deleted options get the same replacement, so the copy's deleted list is independent
        // too; reading the source's lists also creates them empty if they were null.
        dst.setModifierOptionsDeleted(new ArrayList<>());
        for ( ModifierOption modifierOption : getModifierOptionsDeleted() ) {
            dst.getModifierOptionsDeleted().add(modifierOption.clone());
        }
    }

}
