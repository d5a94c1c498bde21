/*
 * Models a gift card menu item with a price, a variable-price flag and a deleted flag. A factory
 * places a new card in a given category, getCopy and pasteTo duplicate a card after the parent
 * copy, and isVariable derives its flag from the price when none is stored.
 */
package com.talnorio.androidclient.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import unnamed.BigDecimalKt;

public class GiftCard extends MenuItem {

    @Expose
    @SerializedName("isDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("isVariable")
    private Integer isVariable;

    @Expose
    @SerializedName("price")
    private BigDecimal price;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice( BigDecimal price ) {
        this.price = price;
    }

    /**
     * Starts a card with id 0, zero price and the variable flag on, taking its category id from
     * the given category.
     */
    public static GiftCard newGiftCardWithSelectedCategory(MenuCategory selectedCategory)
    {
        GiftCard giftCard = new GiftCard();
        giftCard.setId(0L);
        giftCard.categoryId = selectedCategory.getCategoryId();
        giftCard.setColor("Blue");
        giftCard.setPrice(BigDecimal.ZERO);
        giftCard.setIsVariable(1);
        return giftCard;
    }

    @Override
    public Type getType() {
        return Type.GiftCard;
    }

    @Override
    public void pasteTo(MenuItem newItem) {
        super.pasteTo(newItem);
        GiftCard newGc = ((GiftCard) newItem);

        newGc.setPrice( getPrice() );
        // isVariable() returns an Integer, so the Integer setter is used; reading it here may also
        // derive and store the source's flag.
        newGc.setIsVariable( isVariable() );
        newGc.setIsDeleted( isDeleted() );
    }

    public GiftCard getCopy() {
        GiftCard result = new GiftCard();
        pasteTo(result);

        return result;
    }

    public Integer isVariable() {
        // When no flag is stored it is derived and kept: it becomes 1 when BigDecimalKt.isZero
        // reports the price as zero, and 0 otherwise.
        if (isVariable == null) isVariable = BigDecimalKt.isZero(price) ? 1 : 0;
        return isVariable;
    }

    public void setIsVariable(boolean isVariable) {
        setIsVariable(isVariable ? 1 : 0);
    }
    public void setIsVariable(Integer isVariable) {
        this.isVariable = isVariable;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean deleted) {
        isDeleted = deleted;
    }
}
