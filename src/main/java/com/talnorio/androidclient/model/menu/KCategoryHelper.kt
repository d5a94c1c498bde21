/*
 * Builds a category's register item list, sorting on first use and optionally putting the
 * category's custom item in front.
 */
@file:JvmName("KCategoryHelper")

package com.talnorio.androidclient.model.menu

import com.talnorio.androidclient.talnorio
import unnamed.MenuRegistry

fun MenuCategory.getMenuItemsWithSort(edit :Boolean = false, shouldShowCustomItem : Boolean = talnorio.getInstance().appComponent.merchantData.isShowCustomItemInMenu): ArrayList<RegisterItem> {
    // An empty filteredItems triggers sortAllItems, in Edit mode when edit is true, otherwise
    // Register.
    if (filteredItems.size == 0) {
        sortAllItems(if(edit)MenuRegistry.Mode.Edit else MenuRegistry.Mode.Register)
    }
    // This branch returns filteredItems itself, so caller changes reach the category; the other
    // branch returns a copy.
    return if (edit || !shouldShowCustomItem)
        filteredItems
    else {
        val customItem = talnorio.getInstance().menuRegistry.getCustomItem(categoryId)
        // The category's custom item goes first unless it is already there
        filteredItems.let {
            // With [A, B] and custom item C the copy becomes [C, A, B]; [C, A] stays as it is.
            ArrayList<RegisterItem>(it).also { newList->
                if (newList.size == 0 || newList[0] != customItem) {
                    newList.add(0, customItem)
                }
            }
        }
    }

}
