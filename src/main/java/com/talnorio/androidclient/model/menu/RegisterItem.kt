/*
 * Base for every entry shown in the register menu; each subclass reports a Type, and each Type
 * carries the layout resource used to draw it.
 */
package com.talnorio.androidclient.model.menu

import com.talnorio.androidclient.model.BaseModel
import com.talnorio.androidclient.model.R

abstract class RegisterItem
    : BaseModel() {
    abstract val type: Type

    enum class Type(val layoutId: Int) {
        None(-1),
        Product(R.layout.menu_item_product),
        Custom(R.layout.menu_item_product),
        GiftCard(R.layout.menu_item_giftcard),
        Bundle(R.layout.menu_item_product),
        Assembly(R.layout.menu_item_product),
        Discount(R.layout.menu_item_discount),
        Category(R.layout.menu_item_category),
        Tag(R.layout.menu_item_tag),
        Service(R.layout.menu_item_product);

        companion object {

            @JvmStatic
            @Throws(IllegalArgumentException::class)
            fun fromLayoutId(layoutId: Int): Type {
                for (type in Type.values()) {
                    if (type.layoutId == layoutId) {
                        return type
                    }
                }
                throw IllegalArgumentException("No layoutId for -$layoutId")
            }
        }
    }
}
