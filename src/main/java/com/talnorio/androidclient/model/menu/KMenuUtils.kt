/*
 * Extension functions on the menu updates response that change its category and modifier lists and
 * announce each change on the default EventBus. Add and delete change the list before posting, so
 * a subscriber reading the list sees the change; update only posts, so the caller must already
 * have changed the object.
 */
@file:JvmName("KMenuUtils")

package com.talnorio.androidclient.model.menu

import org.greenrobot.eventbus.EventBus
import unnamed.MenuCategoryEvent
import unnamed.MenuUpdatesResponse as MenuData
import unnamed.ModifierEvent

fun MenuData.addCategory(category: MenuCategory) {
    sortedCategories.add(category)
    EventBus.getDefault().post(MenuCategoryEvent(MenuCategoryEvent.ChangeType.Add, category))
}

fun MenuData.updateCategory(category: MenuCategory) {
    EventBus.getDefault().post(MenuCategoryEvent(MenuCategoryEvent.ChangeType.Update, category))
}

fun MenuData.deleteCategory(category: MenuCategory) {
    // remove matches by equals; an absent category leaves the list unchanged, yet the Delete event
    // is still posted.
    sortedCategories.remove(category)
    EventBus.getDefault().post(MenuCategoryEvent(MenuCategoryEvent.ChangeType.Delete, category))
}

fun MenuData.addModifier(modifier: Modifier) {
    this.modifiers.add(modifier)
    EventBus.getDefault().post(ModifierEvent(ModifierEvent.ChangeType.Add, modifier))
}

fun MenuData.updateModifier(modifier: Modifier) {
    EventBus.getDefault().post(ModifierEvent(ModifierEvent.ChangeType.Update, modifier))
}

fun MenuData.deleteModifier(modifier: Modifier) {
    this.modifiers.remove(modifier)
    EventBus.getDefault().post(ModifierEvent(ModifierEvent.ChangeType.Delete, modifier))
}
