/*
 * Holds one option of a menu modifier, filled from JSON through Gson's @Expose and @SerializedName
 * fields, plus client-side state (selected, quantity, defaultQuantity). The label, isDeleted,
 * quantity and defaultQuantity getters replace a null with a default and store it back, so callers
 * get a non-null value. Equality uses the server id when both sides have one and otherwise the
 * modifierId/modifierOptionId pair. clone gives a copy whose product is cloned too, so the copy's
 * product can be edited without touching the original.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class ModifierOption implements Serializable, Cloneable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("productId")
    private Long productId;

    @Expose
    @SerializedName("categoryId")
    private Long categoryId;

    @Expose
    @SerializedName("merchantId")
    private Long merchantId;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("pos")
    private Long pos;

    @Expose
    @SerializedName("modifierId")
    private Long modifierId;

    @Expose
    @SerializedName("modifierOptionId")
    private Long modifierOptionId;

    @Expose
    @SerializedName("isActive")
    private Boolean isActive;

    @Expose
    @SerializedName("isDeleted")
    private Boolean isDeleted;

	@Expose
	@SerializedName("product")
	private Product product;

    private boolean selected;
    private BigDecimal quantity;
    private BigDecimal defaultQuantity;

    public Long getCategoryId() {
		return this.categoryId;
	}
	
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	
	public Long getId() {
		return this.id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * A null label becomes "" and is kept, so toString never returns null.
	 */
	public String getLabel() {
		if (label == null) {
			label = "";
		}
		return this.label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public Long getMerchantId() {
		return this.merchantId;
	}
	
	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}
	
	public Long getModifierId() {
		return this.modifierId;
	}
	
	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}
	
	public Long getPos() {
		return this.pos;
	}
	
	public void setPos(Long pos) {
		this.pos = pos;
	}
	
	public Long getProductId() {
		return this.productId;
	}
	
	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Product getProduct() {
		return this.product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Boolean isActive() {
		return this.isActive;
	}

	public void setIsActive(Boolean isActive) { this.isActive = isActive; }

	public Boolean getDeleted() {
		if (isDeleted == null) {
			isDeleted = false;
		}
		return this.isDeleted;
	}

	public void setDeleted(Boolean deleted) { this.isDeleted = deleted; }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A missing quantity reads as zero and stays zero until set.
	 */
	public BigDecimal getQuantity() {
		if(quantity == null){
			quantity = BigDecimal.ZERO;
		}
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getDefaultQuantity() {
		if(defaultQuantity == null){
			defaultQuantity = BigDecimal.ZERO;
		}
		return defaultQuantity;
	}

	public void setDefaultQuantity(BigDecimal defaultQuantity) {
		this.defaultQuantity = defaultQuantity;
	}

	public Long getModifierOptionId() {
		return modifierOptionId;
	}

	public void setModifierOptionId(Long modifierOptionId) {
		this.modifierOptionId = modifierOptionId;
	}

	public ModifierOption() {
	}

	/**
	 * Builds an option identified only by the pair that equals falls back to when no id is
	 * present.
	 */
	public ModifierOption(Long modifierId, Long modifierOptionId) {
		this.modifierId = modifierId;
		this.modifierOptionId = modifierOptionId;
	}

	/**
	 * super.clone already copies every field shallowly, so the setter calls only reassign the same
	 * values. Fields such as selected, quantity and merchantId come across through super.clone
	 * alone. The catch branch cannot run, because the class implements Cloneable.
	 */
	@Override
	public ModifierOption clone() {
		ModifierOption clonedModifierOption;
		try {
			clonedModifierOption = (ModifierOption) super.clone();
		} catch (CloneNotSupportedException e) {
			return new ModifierOption();
		}
		clonedModifierOption.setId(id);
		clonedModifierOption.setCategoryId(categoryId);
		clonedModifierOption.setLabel(label);
		clonedModifierOption.setModifierId(modifierId);
		clonedModifierOption.setPos(pos);
		clonedModifierOption.setProductId(productId);
		// Only product is deep-copied, so a copy and its source do not share a Product.
		if (product != null) {
			clonedModifierOption.setProduct(product.clone());
		}
		return clonedModifierOption;
	}

	/**
	 * Example: ids 5 and 5 are equal even if their modifier pairs differ. If either id is null,
	 * options (modifierId 3, optionId 7) and (3, 7) are equal, while (3, 7) and (3, null) are not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModifierOption)) {
			return false;
		}
		ModifierOption modifier = (ModifierOption) obj;

		if (this.getId() != null && modifier.getId() != null) {
			return modifier.getId().compareTo(this.getId()) == 0;
		}

		return (this.getModifierId() != null && modifier.getModifierId() != null
				&& this.getModifierOptionId() != null && modifier.getModifierOptionId() != null
				&& modifier.getModifierId().compareTo(this.getModifierId()) == 0
				&& modifier.getModifierOptionId().compareTo(this.getModifierOptionId()) == 0);
	}

	@Override
	public int hashCode() {
		// equals may match on the id or on the modifierId/modifierOptionId pair, so an option can
		// equal others that share neither field. Only a constant keeps equal options in one bucket.
		return 0;
	}

	@Override
	public String toString() {
		return this.getLabel();
	}

}
